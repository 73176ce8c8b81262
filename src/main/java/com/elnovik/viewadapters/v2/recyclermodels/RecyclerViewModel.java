package com.elnovik.viewadapters.v2.recyclermodels;

import android.support.v7.widget.RecyclerView;

/**
 * One row of a list: data of type T, bound into a holder of type VH.
 */
public interface RecyclerViewModel<T, VH extends RecyclerView.ViewHolder> {
}
