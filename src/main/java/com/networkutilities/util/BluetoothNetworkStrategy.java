package com.networkutilities.util;

import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.interfaces.NetworkConnectionStrategy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the Bluetooth transports. The client or server thread of the subclass sets the stream of
 * its connected socket as the default output, and the beans are written to it in order.
 */
public abstract class BluetoothNetworkStrategy implements NetworkConnectionStrategy {

    /**
     * A single queue writes the beans in the order send was called.
     */
    private final SendQueue sendQueue = new SendQueue("bluetooth-send");
    /**
     * Volatile because the subclass's connection thread sets it while other threads call send.
     */
    private volatile DataOutputStream defaultOutput;

    protected BluetoothNetworkStrategy() {
    }

    public DataOutputStream getDefaultOutput() {
        return defaultOutput;
    }

    public void setDefaultOutput(DataOutputStream defaultOutput) {
        this.defaultOutput = defaultOutput;
    }

    @Override
    public void send(final byte[] bytesPack) throws AioIntegrationException {
        // Read once, so the queued task writes to the stream current at send time even if the
        // output is replaced before the task runs.
        final DataOutputStream output = defaultOutput;
        if (output == null) {
            throw new AioIntegrationException("notConnected", "Not connected to a remote Bluetooth device");
        }
        sendQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    output.write(bytesPack);
                    output.flush();
                } catch (IOException e) {
                    // A lost connection is reported by the reading thread of the subclass.
                    LogUtilPc.logDebug("bluetooth send failed: " + e);
                }
            }
        });
    }

    @Override
    public void sendFile(FileBean fileBean) throws AioIntegrationException {
        // The header line and the content go out in one write, so no other bean can land between
        // them.
        send(BeanCodec.encode(fileBean));
    }
}
