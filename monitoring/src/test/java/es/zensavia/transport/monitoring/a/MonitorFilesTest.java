/*
 * Checks what MonitorFiles does with a three-word command line and argument index 3. isNumericAt
 * answers false, and locate leaves the static found field unchanged.
 */
package es.zensavia.transport.monitoring.a;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;

class MonitorFilesTest {

    private static final String LINE = "java -jar transport.jar";

    @Test
    void answersFalseWhereTheLineHasNoArgumentAtTheIndex() {
        assertFalse(MonitorFiles.isNumericAt(LINE, 3));
    }

    @Test
    void locateLeavesFoundWhereTheLineHasNoArgumentAtTheIndex() throws Exception {
        File before = new File("logs");
        // Seeds found with a known File, so assertSame can show that locate did not replace it.
        MonitorFiles.found = before;
        MonitorFiles.locate(LINE, 3, null);
        assertSame(before, MonitorFiles.found);
    }
}
