// Stand-in for the billing library's proxy activity: a plain activity that pays nothing; only its result receiver is read.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.ResultReceiver;

public class ProxyBillingActivityV2 extends Activity {
    public ResultReceiver lBJcSfUztKjoHJ0DS;
}
