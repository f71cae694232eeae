/*
 * Starts the game. The constructor detects which question pack is bundled and fills a static
 * settings table with its database name, title and question count. startApp then loads the saved
 * configuration and shows the root menu. Static helpers give every screen access to the single
 * instance, the root menu, alerts and error reporting, and to persistence, which keeps one record
 * per database name holding GameConfig's "code,current" text. loadConfig must run before any
 * saveConfig, because it creates the record store that saveConfig deletes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SportsTriviaMIDlet extends MIDlet
{
        /**
         * Set in the constructor and cleared by exitApp; every Display lookup in the game goes
         * through it.
         */
        static SportsTriviaMIDlet instance;
        /**
         * Root menu; RegistrationForm returns here.
         */
        static MainMenu menu;
        
        /**
         * Holds the keys DB_NAME, TITLE and TRIVIACOUNT, filled by initSettings.
         */
        private static Hashtable settings = new Hashtable(6);
        
        /**
         * Initialize the game settings
         *
         */
        public final  void initSettings() {
                String languageFile = findLanguageFile();
                
                // A pack name is a letter followed by a digit; for example "f1" gives a Football
                // title with volume 2 and a count of 240.
                char category = languageFile.charAt(0);
                int vol = Integer.valueOf(languageFile.charAt(1) + "").intValue();
                settings.put("DB_NAME", languageFile);
                // Every name that findLanguageFile can return matches one of these branches, so
                // title and count are always set.
                if (category=='f') {
                        settings.put("TITLE", "Football Trivia (Vol. " + (vol+1)  +")");  
                        if (vol==0)
                                settings.put("TRIVIACOUNT", "181");
                        else
                                settings.put("TRIVIACOUNT", "240");
                } else if (category=='b') {
                        settings.put("TITLE", "Baseball Trivia (Vol. " + (vol+1)  +")");        
                        if (vol==0)
                                settings.put("TRIVIACOUNT", "190");
                        else
                                settings.put("TRIVIACOUNT", "240");
                } else if (category=='s') {
                        settings.put("TITLE", "Soccer Trivia");
                        settings.put("TRIVIACOUNT", "278");             
                } else if (category=='c') {
                        settings.put("TITLE", "Basketball Trivia");
                        settings.put("TRIVIACOUNT", "173");                     
                }

        }
        
        public SportsTriviaMIDlet() {
        	// Runs before instance is set; if no pack is bundled, construction fails with the
        	// exception from findLanguageFile.
        	initSettings();
                instance = this;
        }
        
        public final static void exitApp() {
                // destroyApp clears menu before the platform is notified, and then the instance is
                // dropped.
                instance.destroyApp(true);
                instance.notifyDestroyed();
                instance = null;
        }
        
        /**
         * Display error messages in a Alert dialog.
         */
        public final static void showError(Throwable t, Displayable nextDisplay) {
                String errorText = null;
                // The message depends on the kind of throwable; RuntimeExceptions thrown by this
                // code carry text meant to be shown to the player.
                t.printStackTrace();
                if(t instanceof RuntimeException)
                	errorText = t.getMessage()+"\nPlease report the bug at support@games.example";
                else if (t instanceof java.lang.OutOfMemoryError)
                	errorText = "OutOfMemryError: JFlashCard requires 100KB of free memory, please contact support@games.example for one that requires less memory.";
                else
                        errorText = t.toString()+"\nPlease report the bug at support@games.example";
                showAlert("ERROR", errorText, -1, AlertType.ERROR, nextDisplay);
        }
        
        public final static void showAlert(String title, String message, int timeout, AlertType alertType, Displayable nextDisplay) {
            final Alert alert = new Alert(title, message, null, alertType);
            // a timeout of -1 keeps the alert until it is dismissed
            if (timeout == -1) {
                alert.setTimeout(Alert.FOREVER);
            }
            else {
                alert.setTimeout(timeout);
            }
            
            // Without a next screen, MIDP returns to the screen that was current before the alert.
            if (nextDisplay==null)
            	Display.getDisplay(instance).setCurrent(alert);
            else
            	Display.getDisplay(instance).setCurrent(alert, nextDisplay);
        }

        /**
         * Show a message in an alert dialog. The message is dismissed after a 
         * preconfigured timeout.
         */
        public final static void showMessage(String aMsg, Displayable nextDisplay) {
            // Fixed 1500 ms informational alert, used for confirmations and short notices.
            showAlert("", aMsg, 1500, AlertType.INFO, nextDisplay);
        }
        
        /**
         * Overides MIDlet's startApp()
         *
         */
        public final void startApp() {
                
                try {

                        // The config is loaded first because the menu and every later screen share
                        // this one instance.
                        final GameConfig cfg = loadConfig(getDbName());
                        // A null previous makes this the root menu, whose EXIT ends the app
                        // through onBack.
                        menu = new MainMenu(getTitle(), GameConfig.menuItems, null,  cfg, GameConfig.exitCommand);
                        Display.getDisplay(this).setCurrent(menu);
                        
                } catch (Exception t) {
                        showError(t, null);
                }
        }
        
        public final void pauseApp() {}
        public final void destroyApp(boolean unconditional) {
                menu = null;
        }
        
        /**
         * Loads the system configuration data.
         * 
         * @throws RuntimeException
         */
        private GameConfig loadConfig(String dbName) {
                RecordStore r = null;
                String registrationCode = null;
                try {
                        // Creates the store when it is absent, which saveConfig's delete later
                        // depends on.
                        r = RecordStore.openRecordStore(dbName, true);
                        final RecordEnumeration re = r.enumerateRecords(null, null, false);

                        // Only the first record is read; if there is none, the code stays null and
                        // GameConfig generates one.
                        if (re.hasNextElement ()) registrationCode = new String(re.nextRecord());
                        // Closed before GameConfig is constructed, because the constructor may
                        // call saveConfig, and deleting a record store fails while it is still
                        // open.
                        r.closeRecordStore();
                } catch (RecordStoreException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Error loading configuration.");     
                }       
                return new GameConfig(registrationCode);
        }

        /**
         * Saves the configuration data:
         *  1. Deletes the record store
         *  2. Creates a new record store
         *  3. Adds a new record
         * 
         * @throws RuntimeException
         */
        static final void saveConfig(String dbName, GameConfig cfg) {
                RecordStore r = null;
                try
                {
                        byte[] data = cfg.toString().getBytes();
                        // Replacing the whole store keeps exactly one record; the delete throws if
                        // the store is missing, which loadConfig prevents by creating it.
                        RecordStore.deleteRecordStore(dbName);
                        r = RecordStore.openRecordStore(dbName, true);
                        r.addRecord(data, 0, data.length);
                        r.closeRecordStore();
                } catch (RecordStoreException e) {
                        e.printStackTrace();
                        // Closes the store on failure before rethrowing; errors from this close
                        // are ignored.
                        try { if (r != null) r.closeRecordStore(); } catch (RecordStoreException ce) {}
                        throw new RuntimeException("Error saving configuration.");      
                }
        }
        
   
        private String findLanguageFile() throws RuntimeException {
                // Resources are probed in this order, and the first one bundled wins.
                String[] languageFiles = new String[] {"b0", "b1", "f0", "f1", "s0", "c0"};
                for (int i=0; i < languageFiles.length; i++) {
                    final InputStream in = this.getClass().getResourceAsStream(languageFiles[i]);
                    if (in!=null) {
                        // The stream is opened only to test that the resource exists.
                        try { in.close(); } catch (IOException e) {}
                        return languageFiles[i];
                    }
                }
                throw new RuntimeException("Cannot find language file");
        }

        
        public final static String getDbName() {
                // Null until initSettings has run.
                return (String) settings.get("DB_NAME");
        }

        public final static String getTitle() {
                return (String) settings.get("TITLE");
        }
        
        public final static String getAboutText()
        {
                return "Before clicking the ANSWER button, first select the radio button next to the correct answer. Please also try out other trivia gamepacks from Example Games (support@games.example).\n\n"
                        + "Sports Trivia \u00A9 2005 ";
        }
        
        public final static String getTriviaCount() {
        	return (String) settings.get("TRIVIACOUNT");
        }

}
