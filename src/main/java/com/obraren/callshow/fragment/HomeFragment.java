package com.obraren.callshow.fragment;

/**
 * 正常模式的首页 Tab（审核模式用 DarkHomeFragment 本身）；首页页面与之相同
 */
public class HomeFragment extends DarkHomeFragment {
}
