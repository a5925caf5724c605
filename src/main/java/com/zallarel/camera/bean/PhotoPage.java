/*
 * Carries one page of Photo entries together with the date range they span and a total count.
 */
package com.zallarel.camera.bean;

import java.util.List;

public class PhotoPage {
    public List<Photo> list;
    /**
     * minDate and maxDate are primitive longs that read 0 until set; total is a boxed Integer and
     * may be null.
     */
    public long minDate, maxDate;
    public Integer total;

    public List<Photo> getList() {
        return list;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public long getMinDate() {
        return minDate;
    }

    public Integer getTotal() {
        return total;
    }

    public void setList(List<Photo> list) {
        this.list = list;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
