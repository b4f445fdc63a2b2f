/*
 * One class answers several interfaces by casting a single delegate to whatever type each method
 * needs. The constructor decides what that delegate is. Kind 7 makes an ArrayDeque of Long scopes,
 * which currentScope, checkScope and verifyStackEmpty read. Any other kind makes a SparseArray.
 * The Object constructor takes a ready Transliterator, FactoryProvider array, ValueHolder or
 * billing activity. A method called on a delegate of another type fails with ClassCastException.
 */
package app.launcher.model;

import android.content.Intent;
import android.icu.text.Transliterator;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.SparseArray;

import com.android.billingclient.api.ProxyBillingActivityV2;

import java.io.IOException;
import java.util.ArrayDeque;

public final class TypedDelegate implements ResultCallback, ValueSource, RemoteCall, FactoryProvider, TextTransformer {
    public final Object delegate;

    public TypedDelegate(int kind) {
        switch (kind) {
            case 7:
                this.delegate = new ArrayDeque<>(16);
                return;
            default:
                this.delegate = new SparseArray<>();
                return;
        }
    }

    public TypedDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public TypedDelegate(ServiceApi api, ServiceRequest request) {
        // Only the request is kept; accept later writes it into the outgoing parcel.
        this.delegate = request;
    }

    public void checkScope(long scope) throws IOException {
        // Scopes are compared by value. With expected 5, a current scope of 3 returns quietly,
        // while -1 throws.
        long currentScope = currentScope();
        if (currentScope != scope) {
            // Only the special scopes -1 and -2 are reported as a mismatch.
            if (currentScope != -1) {
                if (currentScope != -2) {
                    return;
                }
            }

            throw new IOException("expected non-string scope or scope " + scope
                    + " but found " + currentScope);
        }
    }

        @Override
        public void handleResult(Object result) {
            // Reads the response code from the result intent. It passes that code and the intent's
            // extras to the activity's receiver, if one is set, and then always finishes the
            // activity.
            IntentResult intentResult = (IntentResult) result;
            ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) this.delegate;

                Intent intent = intentResult.data;
                int responseCode = BillingIntentParser.parseResult(intent, "ProxyBillingActivityV2").responseCode;
            ResultReceiver resultReceiver = activity.lBJcSfUztKjoHJ0DS;
            if (resultReceiver != null) {
                resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
            }

            if (intentResult.resultCode != -1 || responseCode != 0) {
                Log.isLoggable("ProxyBillingActivityV2", 5);
            }

                activity.finish();
            }

    @Override
    public boolean supports(Class cls) {
        // Expects an array of at least two providers and asks only the first two.
        for (int index = 0; index < 2; ++index) {
            if (((FactoryProvider[])this.delegate)[index].supports(cls)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object getHeldValue() {
        // Returns the value the holder has at call time, not one captured at construction.
        ValueHolder wrapper = (ValueHolder) this.delegate;
        return wrapper.value;
    }

    @Override
    public void accept(Object request, Object callback) {
        ServiceClient client = (ApiServiceClient) request;
        PendingTask task = (PendingTask) callback;
        // The binder is written before the request, so the remote side must read them in that
        // order. The transaction uses code 1.
        TaskBinderCallback binderCallback = new TaskBinderCallback(task, 1);
        RemoteServiceProxy proxy = (ApiServiceProxy) client.getService();
        ServiceRequest serviceRequest = (ServiceRequest) this.delegate;
        Parcel parcel = proxy.obtainParcel();
        parcel.writeStrongBinder(binderCallback);
        ParcelHelper.writeParcelable(parcel, serviceRequest);
        proxy.transact(parcel, 1);
    }

    @Override
    public String transliterateText(String input) {
        return ((Transliterator) this.delegate).transliterate(input);
    }

    public long currentScope() {
        ArrayDeque stack = (ArrayDeque) this.delegate;
        // An empty stack counts as scope 0. Otherwise the head of the deque is the current scope.
        if (stack.isEmpty()) {
            return 0L;
        }

        return ((Long) stack.peek()).longValue();
    }

    @Override
    public TypeFactory getFactory(Class cls) {
        // The first provider that supports the class wins, so index 0 takes precedence over index
        // 1.
        for (int index = 0; index < 2; ++index) {
            FactoryProvider provider = ((FactoryProvider[])this.delegate)[index];
            if (provider.supports(cls)) {
                return provider.getFactory(cls);
            }
        }

        throw new UnsupportedOperationException("No factory is available for message type: " + cls.getName());
    }

    public void verifyStackEmpty() throws IOException {
        ArrayDeque stack = (ArrayDeque) this.delegate;
        // Used after parsing to make sure every opened scope was closed. The message reports the
        // stack depth and the top scope.
        if (!stack.isEmpty()) {
            throw new IOException("data item not completed, stackSize: " + stack.size() + " scope: " + currentScope());
        }
    }
}
