/* The KM licence check, preset assistants and tenant properties. */
package kd.bos.gptas.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelpersTest {
    /**
     * Removes every key the tests set, because System properties are shared by the whole JVM and
     * would leak into later tests. A tenant key is the tenant id, an underscore and the plain key,
     * as in "t16_k16a".
     */
    @AfterEach
    void clearProperties() {
        for (String key : new String[]{"t16_k16a", "k16a", "k16b"}) {
            System.clearProperty(key);
        }
    }

    @Test
    void refusesTheKMLicence() {
        // The licence check is expected to answer false in this setup.
        assertFalse(AILicenseeUtils.hasKMLicense());
    }

    @Test
    void looksUpPresetAssistants() {
        assertEquals("/images/pc/other/assistant_code_completion.png", AssistantPreset.getIconUrl(100003L));
        // Id 100006 is not a preset: its icon URL is expected to be the empty string rather than
        // null.
        assertEquals("", AssistantPreset.getIconUrl(100006L));
        assertFalse(AssistantPreset.isPresetAssistant(100006L));
        // Each enum constant must be recognised by its own id, and a failure names the constant.
        for (AssistantPreset preset : AssistantPreset.values()) {
            assertTrue(AssistantPreset.isPresetAssistant(preset.getId()), preset.name());
        }
    }

    @Test
    void readsTheTenantPropertyFirst() {
        System.setProperty("k16a", "plain");
        System.setProperty("t16_k16a", "tenant");
        // With both keys set, the tenant value under "t16_k16a" must win over the plain "k16a".
        assertEquals("tenant", SystemPropertyUtils.getProptyByTenant("k16a", "t16"));
    }

    @Test
    void fallsBackToThePlainPropertyAndTheDefault() {
        System.setProperty("k16a", "7");
        // An empty tenant value counts as unset, so the plain value "7" is expected instead.
        System.setProperty("t16_k16a", "");
        assertEquals("7", SystemPropertyUtils.getProptyByTenant("k16a", "t16"));
        // A null tenant reads the plain key, and "7" parses to 7.
        assertEquals(7, SystemPropertyUtils.getInteger(null, "k16a", 3));
        System.setProperty("k16b", "7a");
        // No tenant key exists for "k16b", so the plain "7a" is read; it does not parse as an
        // integer, and the default 3 is expected rather than an exception.
        assertEquals(3, SystemPropertyUtils.getInteger("t16", "k16b", 3));
    }
}
