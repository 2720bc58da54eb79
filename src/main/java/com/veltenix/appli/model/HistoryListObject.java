/*
 * Mutable holder of a paged history list. Headers and rows grow as pages arrive, page and pages
 * track progress, and loading marks a request in flight. The getters return the live lists, so
 * callers that add to them change this object directly.
 */
package com.veltenix.appli.model;

import java.util.ArrayList;

/**
 * The history of one visiophone as loaded so far: the day headers, the rows and the paging state.
 */
public class HistoryListObject {
    private boolean loading;
    private ArrayList<CharSequence> headerData = new ArrayList<>();
    private ArrayList<HistoryRowData> historyRowDatas = new ArrayList<>();
    /**
     * Both counters start at 0, before any page has been received.
     */
    private Integer page = 0;
    private Integer pages = 0;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ArrayList<CharSequence> getHeaderData() {
        return headerData;
    }

    public void setHeaderData(ArrayList<CharSequence> headerData) {
        this.headerData = headerData;
    }

    public ArrayList<HistoryRowData> getHistoryRowDatas() {
        return historyRowDatas;
    }

    public void setHistoryRowDatas(ArrayList<HistoryRowData> historyRowDatas) {
        this.historyRowDatas = historyRowDatas;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }
}
