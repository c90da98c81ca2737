/*
 * Checks the PushAidl binder plumbing: proxy calls are marshalled, passed through a binder that
 * looks remote, and reach the stub in order with their arguments. The stub itself must refuse a
 * wrong interface token and answer the descriptor query.
 */
package push.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAidlTest {
    /**
     * The descriptor the stub must write and must expect as the interface token.
     */
    private static final String DESCRIPTOR = "com.open.jack.jackpushlibrary.IJackPushAidl";
    private final List<String> calls = new ArrayList<>();

    private final PushAidl.Stub stub = new PushAidl.Stub() {
        public void registerToken(final String clientId) { calls.add("register " + clientId); }
        public void unregisterToken(final String oldPushToken) { calls.add("unregister " + oldPushToken); }
        public void startPush(final String pushPath, final String pushToken) { calls.add("start " + pushPath + " " + pushToken); }
        public void stopPush() { calls.add("stop"); }
    };

    /** Hands each transaction to the stub, as a remote binder would, without a local interface. */
    private final Binder remote = new Binder() {
        @Override
        public IInterface queryLocalInterface(final String descriptor) {
            // Returning null makes Stub.asInterface wrap this binder in a proxy instead of handing
            // back a local object.
            return null;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws android.os.RemoteException {
            boolean handled = stub.transact(code, data, reply, flags);
            // Rewinds the reply so the proxy reads the stub's answer from its start.
            reply.setDataPosition(0);
            return handled;
        }
    };

    @Test
    public void proxyCallsReachTheStubWithTheirArgumentsInOrder() throws Exception {
        PushAidl proxy = PushAidl.Stub.asInterface(remote);
        proxy.registerToken("client");
        proxy.startPush("path", "token");
        proxy.unregisterToken("old");
        proxy.stopPush();
        assertEquals(List.of("register client", "start path token", "unregister old", "stop"), calls);
        // Given the stub itself, asInterface finds the local interface and returns it unwrapped.
        assertSame(stub, PushAidl.Stub.asInterface(stub));
    }

    @Test
    public void stubRefusesAWrongDescriptorAndAnswersTheDescriptorQuery() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Code 1 is IBinder.FIRST_CALL_TRANSACTION; a wrong token must make the stub write a
        // SecurityException into the reply and run none of its methods.
        data.writeInterfaceToken("wrong");
        data.writeString("client");
        stub.transact(1, data, reply, 0);
        assertThrows(SecurityException.class, reply::readException);
        assertEquals(List.of(), calls);

        reply.setDataSize(0);
        // The descriptor query must be answered even though data still carries the wrong token.
        stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(DESCRIPTOR, reply.readString());
    }
}
