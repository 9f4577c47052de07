package com.melsaria;

import O.b_2;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends b_2 {
  // Empty layout id table; this module declares no binding layouts
  static {
    new SparseIntArray(0);
  }

  public DataBinderMapperImpl() {
  }



  /**
   * Always returns a one-element list holding the data binding library's base-adapters mapper.
   */
  @Override
  public final List<b_2> a() {
    ArrayList<b_2> result = new ArrayList<b_2>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

}
