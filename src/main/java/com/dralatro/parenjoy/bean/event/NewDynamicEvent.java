/*
 * Pairs a list of News with an id string; the list is stored by reference, not copied.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.News;

import java.util.List;

/**
 * 新动态
 */
public class NewDynamicEvent {

    public NewDynamicEvent(List<News> _data,
                           String _id
    ) {
        data = _data;
        id = _id;
    }

    public List<News> data;
    public String id;
}
