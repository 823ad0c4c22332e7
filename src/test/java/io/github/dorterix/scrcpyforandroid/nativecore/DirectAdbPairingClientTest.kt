package io.github.dorterix.scrcpyforandroid.nativecore

import java.security.KeyPairGenerator
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.device.PairingServer

/** Android's Log is on the client's path, hence Robolectric. */
@RunWith(RobolectricTestRunner::class)
class DirectAdbPairingClientTest {
    private val key = AdbPairingKey(
        KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private,
        "test@host",
    )
    private val paired = LinkedBlockingQueue<ByteArray>()
    private val device = PairingServer(code = "123456") { paired.add(it) }

    @After
    fun stopDevice() = device.close()

    @Test
    fun theRightCodeHandsTheKeyToTheDevice() = runBlocking {
        DirectAdbPairingClient(key).pair("127.0.0.1", device.port, "123456")
        assertArrayEquals(key.adbPublicKey, paired.poll(10, TimeUnit.SECONDS))
    }

    @Test(expected = AdbInvalidPairingCodeException::class)
    fun aWrongCodeIsRejected() = runBlocking {
        DirectAdbPairingClient(key).pair("127.0.0.1", device.port, "654321")
    }
}
