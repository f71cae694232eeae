/*
 * Holds the shared, mutable game state that one instance carries between the menu, the quiz and
 * the record store: the registration code, the saved reading position, the session answer count
 * and timer, and the order choice. The constructor parses the stored "code,current" text that
 * toString writes back. Registration checks read that code and rewrite it through
 * SportsTriviaMIDlet.saveConfig. The static commands are shared by every screen, and the screens
 * dispatch on command type rather than identity, so each command's type decides which handler
 * runs.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;

/**
 * GameConfig stores the game system configuration.
 * 
 *
 */
public final class GameConfig
{
        /* COMMANDS */
        public final static Command backCommand = new Command("BACK", Command.BACK, 1);
        public final static Command okCommand = new Command("OK", Command.OK, 1);
        /**
         * ANSWER and NEXT are OK type as well, so QuizForm sends them to handleCommand, which
         * tells them apart by its answered flag rather than by the command itself.
         */
        public final static Command answerCommand = new Command("ANSWER", Command.OK, 1);
        public final static Command nextCommand = new Command("NEXT", Command.OK, 1);
        public final static Command exitCommand = new Command("EXIT", Command.BACK, 1);
        public final static Command aboutCommand = new Command("ABOUT", Command.HELP, 1);

        /**
         * SCREEN type matches no branch in the MainMenu or QuizForm dispatch, so pressing it while
         * it is shown does nothing.
         */
        public final static Command loadingCommand = new Command("Loading...", Command.SCREEN, 1);

        
        public final static Random random = new Random();
        
        /**
         * MainMenu tells which menu it is by comparing its items to these arrays by reference, and
         * its switch relies on this order; orderNames indexes match getOrderIndex and
         * setRandomized.
         */
        final public static String[] menuItems = { "Run", "Display Order", "Help", };
        final public static String[] orderNames = new String[] { "Default", "Random" };
        
        private String registrationCode = null;
        private boolean keyRequired = true;
 
        /**
         * Answers given in the current quiz session; QuizForm sends unregistered play to
         * registration once this reaches 10, and back() resets it.
         */
        public int answered = 0;
        public long startTime;
        
        /* SYSTEM CONFIG */
        public int    offset = 0;
     
        /**
         * 
         * Database configuration
         *
         */
        public int total = 0;
        /**
         * Zero-based line index of the question reached in default order; nextQuestion advances it
         * modulo total, and it is persisted after the comma.
         */
        public int current = 0;
        
        /**
         * whether to randomize the order
         */
        private boolean randomized = false;
        
        public GameConfig(final String cfgData)
        {
                // Bytes skipped at the start of the question resource before the first line is
                // read.
                offset = 2;
                
                // number of triva items
                total = Integer.parseInt(SportsTriviaMIDlet.getTriviaCount());

                // The stored text must contain a comma, because without one indexOf returns -1 and
                // substring throws; for example "42,17" gives code "42" and current 17.
                if (cfgData!=null)
                {
                        final int dIndex = cfgData.indexOf(',');
                        registrationCode = cfgData.substring(0, dIndex);
                        current = Integer.parseInt(cfgData.substring(dIndex + 1, cfgData.length()));
                }
                
                // a bundled "cn.0" resource turns off the registration check
                final InputStream input = this.getClass().getResourceAsStream("cn.0");
 
                // When the resource exists, the code is neither generated nor saved, so
                // registrationCode stays as read, possibly null; isRegistered never reads it in
                // that case.
                if (input != null) {
                        keyRequired = false;
                        return;
                }
 
                
                if (registrationCode == null)
                {
                        // Yields a code from 0 to 99, for example "34" for a clock value ending in
                        // 1234; saving it at once keeps the same code on later launches.
                        registrationCode = String.valueOf((System.currentTimeMillis()%100));
                        SportsTriviaMIDlet.saveConfig(SportsTriviaMIDlet.getDbName(), this);
                }
                
        }
       
        /**
         * Accepts only a key that parses as an int and that equals a fixed constant or is
         * divisible by a fixed divisor; null or non-numeric text returns false.
         */
        public final boolean isValidKey(final String accessKey)
        {
                try
                {
                        if (accessKey==null)
                                return false;
                        
                        final int key = Integer.parseInt(accessKey);
                        
                        if (key==7815 || key%117==0)
                                return true;
                        else
                                return false;
                        
                } catch(NumberFormatException nfe)
                {
                        return false;
                }
                
        };
        
        public final void markRegistered()
        {
                // isRegistered compares against this exact value, and saving makes the
                // registration persist across launches.
                registrationCode = "101";
                SportsTriviaMIDlet.saveConfig(SportsTriviaMIDlet.getDbName(), this);
        }
        
        public final String toString()
        {
                // Same "code,current" layout that the constructor parses.
                return registrationCode + ","+current;
        }
        
        public final boolean isRegistered()
        {       
                // When keyRequired is false, the code check is skipped entirely.
                if (keyRequired) { 
                        if (getRegistrationCode().equals("101") == false)
                                return false;
                        else
                                return true;
                } else
                        return true;
        }
        
        public final String getRegistrationCode()
        {
                return registrationCode;
        }
        
        public final boolean isRandomized() {
                return randomized;
        }
        
        public final void setRandomized(int opt) {
                // Only 1 turns random order on; any other value, such as the default-order index
                // 0, turns it off.
                if(opt == 1) randomized = true;
                else randomized = false;
        }
        
        public final int getOrderIndex() {
                if(randomized) return 1; else return 0;
        }
}
