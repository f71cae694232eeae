/*
 * Drives the trivia game end to end by launching the MIDlet once, then acting on whatever screen
 * is current and comparing it with the question database read directly. Before each test, the
 * saved config store "c0" is deleted and startApp is re-run, so every test begins at the main menu
 * with nothing saved. Two helpers, waitFor and press, poll the display every 25 ms, at most 200
 * times (about five seconds), because screen changes land asynchronously. Tests share the static
 * instance, menu and config of the MIDlet, so state a test sets directly on config stays there
 * until the next restart.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game in MicroEmulator's headless host, through the MIDlet's own screens and commands.
 */
public class SportsTriviaTest
{
        @Before
        public void startFresh() throws Exception {
                // The launch happens only while instance is null, which is the first run and again
                // after exitEndsTheMIDlet clears it.
                if (SportsTriviaMIDlet.instance == null) {
                        System.setProperty("java.awt.headless", "true");
                        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "SportsTriviaMIDlet"});
                        // The menu object can't be referenced before launch, so this accepts any
                        // MainMenu as proof the MIDlet is up.
                        waitFor(MainMenu.class);
                }
                try {
                        // Deletion throws when the store doesn't exist yet, which is expected on
                        // the first run and is ignored.
                        RecordStore.deleteRecordStore("c0");
                } catch (Exception e) {
                        // nothing saved yet
                }
                // Restarting after the deletion lets startApp come up with no saved position.
                restart();
        }

        static void restart() throws Exception {
                SportsTriviaMIDlet.instance.startApp();
                // The menu field is read after startApp returns, so the wait targets the menu the
                // restart left behind.
                waitFor(SportsTriviaMIDlet.menu);
        }

        static Displayable current() {
                return Display.getDisplay(SportsTriviaMIDlet.instance).getCurrent();
        }

        /**
         * A Displayable argument is matched by identity and a Class argument by isInstance, and
         * the test fails with both screens named after about five seconds.
         */
        static void waitFor(Object screen) throws Exception {
                for (int i = 0; i < 200; i++) {
                        final Displayable d = current();
                        if (d == screen || screen instanceof Class && ((Class) screen).isInstance(d))
                                return;
                        Thread.sleep(25);
                }
                fail("not shown: " + screen + ", current: " + current());
        }

        /**
         * If the screen never changes, the loop simply runs out and returns the same screen
         * without failing.
         */
        static Displayable press(Command c) throws Exception {
                final Displayable d = current();
                ((CommandListener) d).commandAction(c, d);
                for (int i = 0; i < 200 && current() == d; i++)
                        Thread.sleep(25);
                return current();
        }

        static String text(Displayable d) {
                if (d instanceof Alert)
                        return ((Alert) d).getString();
                // Any screen other than an Alert must be a Form whose item 0 is a StringItem, or
                // this throws ClassCastException.
                return ((StringItem) ((Form) d).get(0)).getText();
        }

        static Vector commands(Displayable d) throws Exception {
                // MIDP exposes no public getter for a screen's commands, so the emulator's
                // non-public getCommands is called by reflection.
                final Method m = Displayable.class.getDeclaredMethod("getCommands");
                m.setAccessible(true);
                return (Vector) m.invoke(d);
        }

        /** Line n of the question database, read with java.util.zip. */
        static String[] line(int n) throws Exception {
                final BufferedReader r = new BufferedReader(new InputStreamReader(new InflaterInputStream(SportsTriviaTest.class.getResourceAsStream("c0.0"))));
                for (int i = 0; i < n; i++)
                        r.readLine();
                // The limit -1 keeps trailing empty columns, so a two-choice line still has its
                // answer at column 5 after columns 3 and 4 are blank.
                return r.readLine().split("\t", -1);
        }

        static void resumeAt(int position) throws Exception {
                SportsTriviaMIDlet.saveConfig("c0", new GameConfig("42," + position));
                restart();
        }

        static Displayable choose(MainMenu menu, int index) throws Exception {
                menu.setSelectedIndex(index, true);
                return press(GameConfig.okCommand);
        }

        static void answer(QuizForm quiz, int choice) {
                ((ChoiceGroup) quiz.get(1)).setSelectedIndex(choice, true);
                // The listener is called directly with no wait, because the verdict replaces the
                // text on this same form.
                quiz.commandAction(GameConfig.answerCommand, quiz);
        }

        static QuizForm run() throws Exception {
                return (QuizForm) choose(SportsTriviaMIDlet.menu, 0);
        }

        @Test
        public void startShowsMainMenu() throws Exception {
                final MainMenu menu = SportsTriviaMIDlet.menu;
                assertEquals("Basketball Trivia", menu.getTitle());
                assertEquals(3, menu.size());
                assertEquals("Run", menu.getString(0));
                assertEquals("Display Order", menu.getString(1));
                assertEquals("Help", menu.getString(2));
                assertTrue(commands(menu).contains(GameConfig.exitCommand));
                assertTrue(commands(menu).contains(GameConfig.okCommand));
        }

        @Test
        public void runAnswersAndMovesOn() throws Exception {
                final QuizForm quiz = run();
                assertEquals(line(1)[0], text(quiz));
                assertEquals(4, ((ChoiceGroup) quiz.get(1)).size());
                assertEquals(line(1)[1], ((ChoiceGroup) quiz.get(1)).getString(0));
                answer(quiz, 1);
                // Choosing entry 1 on the first question gives 0 of 1, and the elapsed time
                // varies, so only the prefix is compared.
                assertTrue(text(quiz).startsWith("Incorrect! Answer is \"" + line(1)[5] + "\"\n\nScore: 0/1 (0%)\nTotal time: "));
                quiz.commandAction(GameConfig.nextCommand, quiz);
                assertEquals(line(2)[0], text(quiz));
                // Choices occupy columns 1 to 4, so the column index of the answer minus 1 is the
                // entry to select, for example column 3 gives entry 2.
                answer(quiz, java.util.Arrays.asList(line(2)).indexOf(line(2)[5]) - 1);
                assertTrue(text(quiz).startsWith("Correct!\n\nScore: 1/2 (50%)\nTotal time: "));
        }

        @Test
        public void backSavesPositionAndRestartResumesAfterIt() throws Exception {
                final QuizForm quiz = run();
                answer(quiz, 0);
                // Back stores the registration code and the position as text, and that text is
                // checked below.
                press(GameConfig.backCommand);
                final RecordStore store = RecordStore.openRecordStore("c0", false);
                final String saved = new String(store.enumerateRecords(null, null, false).nextRecord());
                store.closeRecordStore();
                assertEquals(SportsTriviaMIDlet.menu.config.getRegistrationCode() + ",2", saved);
                restart();
                assertEquals(line(3)[0], text(run()));
        }

        @Test
        public void displayOrderSelectsDefault() throws Exception {
                final MainMenu order = (MainMenu) choose(SportsTriviaMIDlet.menu, 1);
                assertEquals("Display Order", order.getTitle());
                assertEquals(0, order.getSelectedIndex());
                assertEquals("Default order selected.", text(choose(order, 0)));
                // The confirmation alert goes back to the main menu before config is checked.
                waitFor(SportsTriviaMIDlet.menu);
                assertFalse(SportsTriviaMIDlet.menu.config.isRandomized());
        }

        @Test
        public void helpShowsTextAndReturns() throws Exception {
                final Displayable help = choose(SportsTriviaMIDlet.menu, 2);
                assertEquals("Help", help.getTitle());
                assertEquals(SportsTriviaMIDlet.getAboutText(), text(help));
                assertSame(SportsTriviaMIDlet.menu, press(GameConfig.okCommand));
        }

        @Test
        public void exitEndsTheMIDlet() throws Exception {
                final MainMenu menu = SportsTriviaMIDlet.menu;
                // The listener clears both statics before returning, so they are checked at once,
                // and the next startFresh launches the MIDlet again.
                menu.commandAction(GameConfig.exitCommand, menu);
                assertNull(SportsTriviaMIDlet.instance);
                assertNull(SportsTriviaMIDlet.menu);
        }

        @Test
        public void twoChoiceLineShowsTwoChoices() throws Exception {
                resumeAt(4);
                final QuizForm quiz = run();
                assertEquals(line(5)[0], text(quiz));
                assertEquals(2, ((ChoiceGroup) quiz.get(1)).size());
                answer(quiz, java.util.Arrays.asList(line(5)).indexOf(line(5)[5]) - 1);
                assertTrue(text(quiz).startsWith("Correct!"));
        }

        @Test
        public void readerReloadsPastItsBufferAndEndsAfterTheLastLine() throws Exception {
                SportsTriviaMIDlet.menu.config.current = 10;
                final QuestionReader reader = new QuestionReader(SportsTriviaMIDlet.menu.config);
                for (int i = 11; i < 173; i++)
                        assertEquals(line(i)[0], reader.nextQuestion().getQuestion());
                assertNull(reader.nextQuestion());
                assertEquals(0, SportsTriviaMIDlet.menu.config.current);
        }

        @Test
        public void lastResultHasNoNext() throws Exception {
                resumeAt(171);
                final QuizForm quiz = run();
                assertEquals(line(172)[0], text(quiz));
                answer(quiz, 0);
                assertFalse(commands(quiz).contains(GameConfig.nextCommand));
        }

        @Test
        public void randomOrderDrawsDistinctQuestionsFromGroupsOfFifty() throws Exception {
                final GameConfig config = SportsTriviaMIDlet.menu.config;
                // HashSet.add returns false on a repeat, so the assertion below fails on any
                // question drawn twice.
                config.setRandomized(1);
                final QuestionReader reader = new QuestionReader(config);
                final java.util.Set seen = new java.util.HashSet();
                for (Question q = reader.nextQuestion(); q != null; q = reader.nextQuestion())
                        assertTrue(seen.add(q.getQuestion()));
                assertEquals(76, seen.size());
                assertFalse(seen.contains(line(0)[0]));
        }

        @Test
        public void trialEndsAfterTenAnswersInRegistration() throws Exception {
                final QuizForm quiz = run();
                // Ten answers with Next between the first nine, then a tenth Next that ends the
                // trial.
                for (int i = 0; i < 10; i++) {
                        answer(quiz, 0);
                        if (i < 9)
                                quiz.commandAction(GameConfig.nextCommand, quiz);
                }
                final Form reg = (Form) press(GameConfig.nextCommand);
                assertEquals("Registration", reg.getTitle());
                assertTrue(text(reg).endsWith("Registration Code is: " + SportsTriviaMIDlet.menu.config.getRegistrationCode()));
                assertEquals("Access Key: ", ((TextField) reg.get(1)).getLabel());
                // Back from Registration returns to the same main menu object.
                assertSame(SportsTriviaMIDlet.menu, press(GameConfig.backCommand));
        }

        @Test
        public void randomOrderNeedsRegistration() throws Exception {
                final MainMenu order = (MainMenu) choose(SportsTriviaMIDlet.menu, 1);
                assertEquals("Registration", choose(order, 1).getTitle());
                // Choosing random order while unregistered opens Registration and leaves
                // randomization off.
                assertFalse(SportsTriviaMIDlet.menu.config.isRandomized());
        }

        @Test
        public void registrationRefusesWrongKeys() throws Exception {
                final Form reg = (Form) choose((MainMenu) choose(SportsTriviaMIDlet.menu, 1), 1);
                final String[] keys = { "", "1234" };
                for (int i = 0; i < keys.length; i++) {
                        ((TextField) reg.get(1)).setString(keys[i]);
                        assertEquals("Invalid Access Key", text(press(GameConfig.okCommand)));
                        // The alert must give way to the form again before the next key is
                        // entered.
                        waitFor(reg);
                        assertFalse(SportsTriviaMIDlet.menu.config.isRegistered());
                }
        }

        @Test
        public void aboutShowsHelp() throws Exception {
                assertTrue(commands(SportsTriviaMIDlet.menu).contains(GameConfig.aboutCommand));
                // The about command shows the same text as the Help entry.
                assertEquals(SportsTriviaMIDlet.getAboutText(), text(press(GameConfig.aboutCommand)));
        }
}
