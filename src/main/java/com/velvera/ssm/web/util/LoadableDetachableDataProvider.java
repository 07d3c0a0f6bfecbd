/*
 * Adapts a list supplied by the subclass's load() to Wicket's IDataProvider. An inner detachable
 * model calls load() the first time it is used in a request, and size and iterator both read that
 * cached list. detach drops the list, so the next request loads it again.
 */
package com.velvera.ssm.web.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * A data provider over a list that is loaded once per request and dropped when the request ends.
 */
public abstract class LoadableDetachableDataProvider<T extends Serializable> implements IDataProvider<T> {

    private static final long serialVersionUID = 1L;

    private final LoadableDetachableModel<List<T>> mList = new LoadableDetachableModel<List<T>>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected List<T> load() {
            return LoadableDetachableDataProvider.this.load();
        }
    };

    protected abstract List<T> load();

    @Override
    public Iterator<? extends T> iterator(long aFirst, long aCount) {
        List<T> list = mList.getObject();
        // Both ends are clamped to the list size, so a window past the end gives an empty
        // iterator. For example, with size 25, first 20 and count 10, the result is items 20 to
        // 24.
        int from = (int) Math.min(aFirst, list.size());
        return list.subList(from, (int) Math.min(from + aCount, list.size())).iterator();
    }

    @Override
    public long size() {
        return mList.getObject().size();
    }

    @Override
    public IModel<T> model(T aObject) {
        return Model.of(aObject);
    }

    @Override
    public void detach() {
        mList.detach();
    }
}
