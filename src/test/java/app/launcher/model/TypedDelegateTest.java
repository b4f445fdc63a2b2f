/*
 * Exercises four separate uses of TypedDelegate, each built through a different constructor: a
 * stack of longs consulted by scope checks, forwarding a billing result to an activity's receiver,
 * choosing a factory from an ordered provider array, and a remote call, transliteration and a held
 * value. Robolectric runs the tests so that Intent, ResultReceiver, Binder and Transliterator work
 * on the JVM. Each test builds its own delegate, so the tests share no state.
 */
package app.launcher.model;

import static org.junit.Assert.*;

import android.content.Intent;
import android.icu.text.Transliterator;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.launcher.remote.RemoteService;
import com.android.billingclient.api.ProxyBillingActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
public class TypedDelegateTest {
    @Test
    public void scopeStack() throws IOException {
        TypedDelegate scopes = new TypedDelegate(7);
        // The cast reaches into the delegate field so the test can push onto the stack directly;
        // it relies on the int constructor storing an ArrayDeque<Long> there.
        ArrayDeque<Long> stack = (ArrayDeque<Long>) scopes.delegate;
        scopes.verifyStackEmpty();
        stack.push(5L);
        scopes.checkScope(5);
        scopes.checkScope(6); // a plain mismatch passes
        assertThrows(IOException.class, scopes::verifyStackEmpty);
        // A negative value on top makes checkScope throw even when the argument matches nothing
        // else, as -1 and then -2 show.
        stack.push(-1L);
        assertThrows(IOException.class, () -> scopes.checkScope(5));
        stack.push(-2L);
        assertThrows(IOException.class, () -> scopes.checkScope(5));
    }

    @Test
    public void billingResultReachesReceiverAndFinishes() {
        int[] code = new int[1];
        ProxyBillingActivityV2 activity = Robolectric.buildActivity(ProxyBillingActivityV2.class).create().get();
        // With a null handler the receiver is called on the sending thread, so code[0] is already
        // set when handleResult returns.
        activity.lBJcSfUztKjoHJ0DS = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
            }
        };
        TypedDelegate delegate = new TypedDelegate(activity);
        // Result code -1 is Activity.RESULT_OK, and the RESPONSE_CODE extra of 7 is what reaches
        // the receiver.
        delegate.handleResult(new IntentResult(-1, new Intent().putExtra("RESPONSE_CODE", 7)));
        assertEquals(7, code[0]);
        assertTrue(activity.isFinishing());
        // Without an intent there is no RESPONSE_CODE to read, and the receiver gets 6.
        delegate.handleResult(new IntentResult(-1, null));
        assertEquals(6, code[0]);
    }

    @Test
    public void firstSupportingProviderWins() {
        TypeFactory factory = new TypeFactory() {};
        // Both providers accept Integer, but the Integer provider comes first and its factory is
        // returned. Long matches only the Number provider, and String matches neither, so the
        // lookup throws.
        TypedDelegate providers = new TypedDelegate(new FactoryProvider[] {provider(Integer.class, factory), provider(Number.class, null)});
        assertSame(factory, providers.getFactory(Integer.class));
        assertTrue(providers.supports(Long.class));
        assertThrows(UnsupportedOperationException.class, () -> providers.getFactory(String.class));
    }

    private static FactoryProvider provider(Class<?> type, TypeFactory factory) {
        return new FactoryProvider() {
            public boolean supports(Class cls) {
                // isAssignableFrom lets a provider for Number accept Integer and Long as well.
                return type.isAssignableFrom(cls);
            }

            public TypeFactory getFactory(Class cls) {
                return factory;
            }
        };
    }

    @Test
    public void remoteCallTransliterationAndHeldValue() {
        PendingTask task = new PendingTask();
        // The binder upper-cases the request payload, so "ping" comes back as PING in the task's
        // result.
        new TypedDelegate(new ServiceApi() {}, new ServiceRequest("ping")).accept(new ApiServiceClient(new RemoteService()), task);
        assertEquals("PING", task.result);
        assertEquals("Privet", new TypedDelegate(Transliterator.getInstance("Cyrillic-Latin")).transliterateText("Привет"));
        assertEquals("held", new TypedDelegate(new ValueHolder("held")).getHeldValue());
    }
}
