/*
 * Bundles two on/off strings, a code and two lists of AdvanceRate into one object, with every
 * field public and writable after construction.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.AdvanceRate;

import java.util.List;

/**
 * 安全区域
 */
public class AdvanceEvent {

    public AdvanceEvent(String isMotionOpen,
                        String isSaveOpen,
                        String _code,
                        List<AdvanceRate> _data,
                        List<AdvanceRate> _saveData ) {
        this.isMotionOpen = isMotionOpen;
        this.isSaveOpen = isSaveOpen;
        code = _code;
        // The lists are kept by reference, so later changes the sender makes to them are seen by
        // whoever reads this object.
        data = _data;
        saveData = _saveData;
    }

    public String isMotionOpen;
    public String isSaveOpen;
    public String code;
    public List<AdvanceRate> data;
    public List<AdvanceRate> saveData;
}
