/*
 * Runs GreeConsumerProtect's main method in a separate JVM and checks the exit code and output.
 * The checks are an encrypt-then-decrypt round trip, an unknown flag, and a missing argument,
 * which must both exit with 1.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** GreeConsumerProtect's command line, run as game developers run it. */
public class ConsumerProtectTest {

    private static String[] run(String... args) throws Exception {
        // Four fixed slots come before the arguments: the java binary, -cp, the class path and the
        // main class. Three args make a command of seven.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("surefire.test.class.path");
        command[3] = GreeConsumerProtect.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // stall on a full pipe. The result is {exit code as text, all output}.
        String output = new String(process.getInputStream().readAllBytes());
        return new String[] {Integer.toString(process.waitFor()), output};
    }

    @Test
    public void roundTripAndWrongArguments() throws Exception {
        String[] encrypted = run("-e", "YOUR_KEY", "consumer key");
        assertEquals("0", encrypted[0]);
        // The encrypted output is passed back unchanged. The decrypted output must equal the plain
        // text exactly, with nothing trailing.
        assertEquals("consumer key", run("--decrypt", "YOUR_KEY", encrypted[1])[1]);
        assertEquals("1", run("-x", "YOUR_KEY", "text")[0]);
        assertEquals("1", run("-e", "YOUR_KEY")[0]);
    }
}
