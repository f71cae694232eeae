/*
 * Shows a list menu that plays one of two roles, chosen by the options array passed in: the root
 * menu (run the quiz, pick the order, help) or the order submenu (default or random). Each menu
 * keeps the screen it returns to and the shared GameConfig. commandAction routes OK, BACK and HELP
 * commands by type to onSelect, onBack and showHelp, and any throwable becomes an error alert.
 * Running the quiz hands control to a QuizForm, choosing random order may pass through
 * RegistrationForm, and backing out of a menu that has no previous screen exits the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * MainMenu uses standard MIDP list mechanism to setup a menu driven interface.
 * The action for each menu item is handled in the commandAction() method.
 */
final class MainMenu extends List implements CommandListener 
{
        /**
         * Screen shown on BACK; null marks the root menu, whose BACK exits the app.
         */
        Displayable previous;
        GameConfig config;
        
        /**
         * Kept by reference so onSelect can tell which menu this is.
         */
        String[] items;
        
        MainMenu(final String title, final String[] options, final Displayable prev, final GameConfig cfg, Command backCmd)
        {
                super(title, List.IMPLICIT, options, null);
                init(prev, cfg, backCmd, options);
        }
        
        /**
         * Initializes the screen.
         */
        private void init(final Displayable prev, final GameConfig cfg, Command backCmd, final String[] options) {
                this.previous = prev;
                setCommandListener(this);
                // The root menu passes the EXIT command here and the order submenu passes BACK;
                // both are BACK type, so both reach onBack.
                if(backCmd != null)
                	addCommand(backCmd);
                //this should always exist in the menu
                addCommand(GameConfig.okCommand);             
                addCommand(GameConfig.aboutCommand);
                // save a reference to config
                config = cfg;
                items = options;

        }
        
        /* (non-Javadoc)
         * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
         */
        public final void commandAction(Command command, Displayable s) {
            try {
                
                // Dispatch is by type, so the SCREEN-typed loading command matches no branch and
                // is ignored.
                if(command.getCommandType() == Command.OK) {
                    /*If it's item which the user has highlighted, select it:*/
                    onSelect();
                }
                else if(command.getCommandType() == Command.BACK) {
                    onBack();
                }
                else if(command.getCommandType() == Command.HELP) {
                    showHelp();
                }
                  
                
            } catch(Throwable t) {
            	// For the root menu, previous is null, so the alert returns to whichever screen is
            	// current.
            	SportsTriviaMIDlet.showError(t, previous);
            }
        }
        
                
        /**
         * Processes the menu item selected
         * 
         * Modifies the display order, depending on selection
         */
        final void onSelect()  throws Exception {
            final int index = getSelectedIndex();
            final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
            
            // This is a reference comparison, not a content comparison: only the static arrays
            // themselves select a branch, and any other array falls through with no action.
            if(GameConfig.menuItems == items) {
                switch (index) {
                case 0: // run
                    // remove the OK command, add a "Loading" command
                    // when done with here, re-add the OK command
                	this.removeCommand(GameConfig.okCommand);
                	this.addCommand(GameConfig.loadingCommand);
                    // start() loads the first question batch synchronously, so the loading label
                    // stays visible during that work.
                    final QuizForm qform = new QuizForm(SportsTriviaMIDlet.getTitle(), this, config);
                    qform.start();
                    this.removeCommand(GameConfig.loadingCommand);
                    this.addCommand(GameConfig.okCommand);
                    // The timer starts only after loading, so load time is not counted in the
                    // quiz's total time.
                    config.startTime = System.currentTimeMillis();
                    display.setCurrent(qform);
                    break;
                case 1: // order
                    // The submenu returns to this menu and preselects the current order, index 0
                    // or 1.
                    final MainMenu orderMenu = new MainMenu(GameConfig.menuItems[1], GameConfig.orderNames, this, config, GameConfig.backCommand);
                    orderMenu.setSelectedIndex(config.getOrderIndex(), true);
                    display.setCurrent(orderMenu);
                    break;
                case 2:
                    showHelp();
                }
                return;
            } else if(GameConfig.orderNames == items) {
                
                // require key for random
                if (index==1 && !config.isRegistered()) {
                    // Default order (index 0) is always allowed; an unregistered player choosing
                    // random is sent to registration, which turns random on itself when the key is
                    // accepted.
                    final Form regForm = new RegistrationForm(this, config, true);
                    display.setCurrent(regForm);
               
                }
                else
                {
                    config.setRandomized(index);
                    // These messages return to previous, which is the root menu, not to this
                    // submenu.
                    if(config.isRandomized())
                        SportsTriviaMIDlet.showMessage(GameConfig.orderNames[index] + " order increases load time, please be patient.", previous);
                    else
                        SportsTriviaMIDlet.showMessage(GameConfig.orderNames[index]  + " order selected.", previous);
                }
               
                return;
            }
             
        }
        
        private void showHelp() {
        

                // A QuizForm titled "Help" treats every command as back, and because start() is
                // never called its reader stays null, so back only returns here.
                final Form helpText = new QuizForm("Help", this, config);
                helpText.append(SportsTriviaMIDlet.getAboutText());
                final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
                display.setCurrent(helpText);
        
        }
               
        final void onBack() throws Exception {
            final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
            if (previous == null) {
                SportsTriviaMIDlet.exitApp();
                return;
            }
            display.setCurrent(previous);
        }

}
