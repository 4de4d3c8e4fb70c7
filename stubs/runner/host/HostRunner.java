package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host runner (stubs/runner): starts the plug-in as the host app does and plays the script named
 * by -Dscript, a call a line: `<registered name>.<method> <JSON array of arguments>`; `#` starts a
 * comment. Run: mvn -q test -Dtest=HostRunner -Dscript=examples/tour.txt
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    @Test
    public void play() throws Exception {
        Page page = new Page();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                page.run(line);
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
        }
        for (int i = 0; i < 50 && Page.licence.checks.get() == 0; i++) {
            Thread.sleep(100);
        }
    }
}
