/*
 * Common send, start and stop operations of the Bluetooth client and server.
 */
package app.bluetooth;

import java.io.IOException;

public interface Transport
{
    void send(byte[] data) throws IOException;
    void start();
    void stop();
}
