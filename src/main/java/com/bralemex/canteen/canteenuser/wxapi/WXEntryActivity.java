/*
 * Routes WeChat callbacks for this package to the Umeng callback activity.
 */
package com.bralemex.canteen.canteenuser.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
