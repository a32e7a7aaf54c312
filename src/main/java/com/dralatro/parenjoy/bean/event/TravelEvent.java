/*
 * Pairs a string code with a Travel object, both given to the constructor and kept in public
 * fields.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.proctocol.Travel;

/**
 * 足迹
 */
public class TravelEvent{
        public TravelEvent(String _code ,
                                      Travel _travel) {
            code = _code;
            travel = _travel;
        }

        public String code;
        public Travel travel;
}
