/*
 * Returns the part of a URL after its host, or null for a null URL or one without a path.
 */
package com.dralatro.parenjoy.http;

public class UrlHelper {
    public static String getAction(String url){
        String actionName = null;
        if(url != null){
            String s = url.substring(url.lastIndexOf("//")+2);
            int _index = s.indexOf("/");
            if(_index > -1){
                actionName = s.substring(_index + 1);
            }
        }
        return actionName;
    }
}
