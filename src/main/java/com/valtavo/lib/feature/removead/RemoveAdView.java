package com.valtavo.lib.feature.removead;

import com.valtavo.lib.feature.base.BaseView;

/** View side of the remove-ads (plans) screen. */
public interface RemoveAdView extends BaseView {
}
