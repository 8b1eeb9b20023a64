package com.bradano.fragment;

import android.support.v4.app.Fragment;

/**
 * 购物车页签: 购物车在 CartActivity 中打开
 */
public class CartFragment extends Fragment {
}
