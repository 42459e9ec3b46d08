/*
 * Drives the Sudo plug-in through the stub Server by typing console lines, then checks what
 * reaches standard output, the Sudo logger and the files under plugins/Sudo. Before each test the
 * plugins folder is deleted, and standard output and a log handler are captured. Only then is a
 * Server built, which enables the plug-in and writes its default files again. type hands lines to
 * Server.handle one at a time, so each line's chat, commands and queued tasks finish before the
 * next line starts.
 */
package me.torvetro.plugins.sudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import me.torvetro.plugins.sudo.util.Permission;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What Sudo does for players and the console, driven through the stand-in server that loads plugin.yml and enables SudoPlugin.
 */
class SudoTest {

    /**
     * The text passwords.yml must hold for a player whose password was set to s3cret; the tests
     * compare it with the file's text and do not recompute it.
     */
    private static final String S3CRET_MD5 = "33e1b232a4e6fa0028a6670753749a17";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> logged = new ArrayList<String>();
    /**
     * getLogger returns the same logger for a name while that logger is held, and this field holds
     * it, so the handler sees what the plug-in logs under the name Sudo, which the log checks
     * assume.
     */
    private final Logger log = Logger.getLogger("Sudo");
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Each record is kept as its level and then its unformatted message, e.g. "INFO
            // passwd: password updated successfully", the exact form the contains checks look for.
            logged.add(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private PrintStream stdout;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        if (new File("plugins").exists()) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Files.walk lists a folder before its contents, and File.delete leaves a
                // non-empty folder, so the reverse order deletes files first; otherwise a sudoers
                // or password file left by another test would be loaded.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        stdout = System.out;
        // Autoflush writes each println at once, so out holds every line by the time type reads
        // it; the old stream is kept for restore.
        System.setOut(new PrintStream(out, true));
        log.addHandler(handler);
        // Built after the capture, so whatever enabling logs is recorded.
        server = new Server();
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
        log.removeHandler(handler);
    }

    /**
     * Types the lines into the server's console and returns what it printed.
     */
    private String type(String... lines) {
        // Only this call's output is returned; output from setup or from earlier calls is dropped.
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString();
    }

    private String passwords() throws IOException {
        return Files.readString(Path.of("plugins/Sudo/passwords.yml"));
    }

    @Test
    void startWritesMissingSudoersAndLoadsPasswords() throws Exception {
        assertEquals(List.of("Notch", "dinnerbone"), Files.readAllLines(Path.of("plugins/Sudo/sudoers.txt")));
        type("join Notch", "passwd Notch s3cret");
        server.stop();
        // Overwritten while the plug-in is disabled; the next start must keep a file that exists
        // rather than write the defaults again.
        Files.write(Path.of("plugins/Sudo/sudoers.txt"), List.of("Steve"));

        server = new Server();
        assertEquals(List.of("Steve"), Files.readAllLines(Path.of("plugins/Sudo/sudoers.txt")));
        // The (current) prompt appears only when a password is stored, so it shows that the new
        // start read the password from passwords.yml.
        assertTrue(type("join Notch", "Notch: /passwd").endsWith("[to Notch] (current) SERVER password:\n"));
    }

    @Test
    void passwdSetsThenChangesPassword() throws Exception {
        // With no password stored, passwd asks for the new one twice and never for a current one;
        // a second player online adds no line to the file.
        assertEquals("[to Notch] Changing password for Notch.\n"
                + "[to Notch] Enter new SERVER password:\n"
                + "[to Notch] Retype new SERVER password:\n"
                + "[to Notch] passwd: password updated successfully\n",
                type("join Notch", "join Steve", "Notch: /passwd", "Notch: s3cret", "Notch: s3cret"));
        assertEquals("Notch: " + S3CRET_MD5 + "\n", passwords());

        // Once a password is stored, the current one is asked for first.
        assertEquals("[to Notch] Changing password for Notch.\n"
                + "[to Notch] (current) SERVER password:\n"
                + "[to Notch] Enter new SERVER password:\n"
                + "[to Notch] Retype new SERVER password:\n"
                + "[to Notch] passwd: password updated successfully\n",
                type("Notch: /passwd", "Notch: s3cret", "Notch: abc", "Notch: abc"));
        assertEquals("Notch: 900150983cd24fb0d6963f7d28e17f72\n", passwords());
    }

    @Test
    void passwdRefusesWrongCurrentPasswordMismatchAndWords() throws Exception {
        type("join Notch", "passwd Notch s3cret");
        // A wrong current password ends the exchange at once, without asking for a new one.
        assertTrue(type("Notch: /passwd", "Notch: wrong").endsWith("[to Notch] (current) SERVER password:\n"
                + "[to Notch] passwd: Authentication token manipulation error\n"
                + "[to Notch] passwd: password unchanged\n"));
        assertTrue(logged.contains("WARNING [sudo] Incorrect password attempt from Notch!"));

        // A retyped password that differs is refused after the second entry.
        assertTrue(type("Notch: /passwd", "Notch: s3cret", "Notch: abc", "Notch: abd")
                .endsWith("[to Notch] Retype new SERVER password:\n[to Notch] Sorry, passwords do not match\n"));
        // A player who passes an argument gets only the usage line, which comes from plugin.yml
        // through the stub's Command.
        assertEquals("[to Notch] /passwd (from the console, passwd <player> <password>)\n", type("Notch: /passwd abc"));
        // None of the three refused attempts changed the stored password.
        assertEquals("Notch: " + S3CRET_MD5 + "\n", passwords());
    }

    @Test
    void consoleSetsPasswordOfPlayerOnServer() throws Exception {
        // The console can set the password of any player who has joined, sudoer or not, in one
        // line.
        type("join Steve", "passwd Steve s3cret");
        assertEquals("Steve: " + S3CRET_MD5 + "\n", passwords());
        assertTrue(logged.contains("INFO passwd: password updated successfully"));
        // Steve is then asked for the current password, and s3cret passes.
        assertTrue(type("Steve: /passwd", "Steve: s3cret").endsWith("[to Steve] Enter new SERVER password:\n"));

        type("passwd Steve");
        // With only a name, the console is told the right form in the log, not on standard output.
        assertTrue(logged.contains("INFO You must use the command as '/passwd <player> <password>' from the console"));
    }

    @Test
    void sudoerRunsCommandsAsConsoleAfterPassword() {
        type("join Notch", "join Steve", "passwd Notch s3cret");
        // Chat reaches the plug-in off the server's thread, where the stub's dispatchCommand
        // throws, so the command waiting for the password can only run as a queued task after that
        // chat. That is why its success line comes before the server's line. The second /sudo runs
        // at once with no prompt, since the player is still authorised.
        assertEquals("[to Notch] [sudo] password for Notch:\n"
                + "[to Notch] [sudo] Command executed successfully: /op Steve \n"
                + "[server] CONSOLE made Steve an operator\n"
                + "[server] CONSOLE made Alex an operator\n"
                + "[to Notch] [sudo] Command executed successfully!\n",
                type("Notch: /sudo op Steve", "Notch: s3cret", "Notch: /sudo op Alex"));
    }

    @Test
    void sudoRunsNothingWithoutTheRightPasswordAndRunsTheLastCommand() {
        type("join Notch");
        // The typed s3cret is taken as the answer rather than shown as chat, and with no password
        // stored nothing runs.
        assertEquals("[to Notch] [sudo] password for Notch:\n[to Notch] \u00A7cPassword not set!\n",
                type("Notch: /sudo op Steve", "Notch: s3cret"));

        type("passwd Notch s3cret");
        assertEquals("[to Notch] [sudo] password for Notch:\n[to Notch] [sudo] Incorrect password!\n",
                type("Notch: /sudo op Steve", "Notch: wrong"));
        assertTrue(logged.contains("WARNING [sudo] Incorrect password attempt from Notch!"));

        // A second /sudo sent before the password replaces the waiting command, so only Alex is
        // made an operator.
        String said = type("Notch: /sudo op Steve", "Notch: /sudo op Alex", "Notch: s3cret");
        assertTrue(said.contains("[server] CONSOLE made Alex an operator\n"));
        assertFalse(said.contains("Steve"));
    }

    @Test
    void sudoRefusesNonSudoersMissingCommandAndConsole() {
        type("join Steve", "join Notch");
        // A player not in sudoers.txt is refused and logged before any password prompt.
        assertEquals("[to Steve] Steve is not in the sudoers file. This incident will be reported.\n",
                type("Steve: /sudo op Steve"));
        assertTrue(logged.contains("WARNING Steve is not in the sudoers file!"));
        assertEquals("[to Notch] /sudo <command>\n", type("Notch: /sudo"));

        // sudo typed at the console is answered only in the log.
        type("sudo op Steve");
        assertTrue(logged.contains("INFO [sudo] You are already CONSOLE!"));
    }

    @Test
    void joiningAgainEndsPromptsAndAuthorisation() {
        type("join Notch", "passwd Notch s3cret", "Notch: /sudo op Steve", "Notch: s3cret");
        // Joining again drops the authorisation, so the same /sudo asks for the password anew.
        assertEquals("[to Notch] [sudo] password for Notch:\n", type("join Notch", "Notch: /sudo op Steve"));
        // Joining again also drops a waiting sudo prompt, so the password goes out as plain chat.
        assertEquals("<Notch> s3cret\n", type("join Notch", "Notch: s3cret"));
        // The same holds for a waiting passwd prompt.
        assertTrue(type("Notch: /passwd", "join Notch", "Notch: s3cret").endsWith("\n<Notch> s3cret\n"));
    }

    @Test
    void disableClearsPromptsAndAuthorisations() {
        type("join Notch", "join dinnerbone", "join Steve", "passwd Notch s3cret", "passwd dinnerbone s3cret",
                "Notch: /sudo op Alex", "Notch: s3cret", "dinnerbone: /sudo op Steve", "Steve: /passwd");
        // At this point one player waits at the sudo prompt, Steve waits at the passwd prompt, and
        // the first sudoer is authorised.
        server.stop();
        // the stand-in still hands a disabled plug-in its chat and commands: nothing of theirs is left
        assertEquals("<dinnerbone> s3cret\n<Steve> abc\n[to Notch] [sudo] password for Notch:\n",
                type("dinnerbone: s3cret", "Steve: abc", "Notch: /sudo op Bob"));
    }

    @Test
    void permissionHasForConsoleAndOperatorsOnly() {
        type("join Steve");
        Player steve = server.getPlayer("Steve");
        // A null sender counts as the console and holds the node.
        assertTrue(Permission.has(null, "sudo.use"));
        // A player who is not an operator is refused a null node as well as sudo.use.
        assertFalse(Permission.has(steve, null));
        assertFalse(Permission.has(steve, "sudo.use"));
        type("op Steve");
        // After the console's op, the same player holds even a null node.
        assertTrue(Permission.has(steve, null));
    }
}
