/*
 * Checks that TlvMessage.parse reads a well-formed request and rejects input that is cut short or
 * whose child length overruns its parent.
 */
package app.tlv;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

import app.constant.TagType;
import app.exception.TlvParseException;
import app.protocol.Requests;

public class TlvMessageTest {

    @Test
    public void truncatedInputIsRejected() throws Exception {
        byte[] request = Requests.request(TagType.TAG_TOKEN, "token", TagType.TAG_CHALLENGE, "challenge");
        TlvMessage message = new TlvMessage();
        message.parse(request);
        assertArrayEquals("challenge".getBytes(), message.getValueOf(TagType.TAG_CHALLENGE.getCode()));
        // Three bytes, or all but the last byte, both fall short of the lengths the headers
        // declare, so each parse must throw.
        for (byte[] cut : new byte[][]{Arrays.copyOf(request, 3), Arrays.copyOf(request, request.length - 1)}) {
            assertThrows(TlvParseException.class, () -> new TlvMessage().parse(cut));
        }
        // the outer length still fits, a child's does not
        request[request.length - "challenge".length() - 2]++;
        assertThrows(TlvParseException.class, () -> new TlvMessage().parse(request));
    }
}
