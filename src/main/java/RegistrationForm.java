/*
 * Asks for an access key and, when GameConfig accepts it, records the registration and returns to
 * the main menu. It reuses QuizForm's commands and dispatch: OK reaches this handleCommand and
 * BACK reaches this back, both of which override the quiz versions.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The registration form collects the access key for the database.
 *
 */
final class RegistrationForm extends QuizForm
{
        private TextField accessKeyField = null;
        /**
         * True when the form was opened from the order submenu's random choice, so a successful
         * registration also turns random order on.
         */
        private boolean fromMenu = false;
        
        RegistrationForm(final Displayable previous, final GameConfig config, boolean fromMenu)
        {
                super("Registration", previous, config);
                this.fromMenu = fromMenu;
                // build the purchase message with the registration code
                final StringBuffer message = new StringBuffer(130);
                message.append("Please purchase the software at http://register.example/reg. Registration Code is: ");
                message.append(config.getRegistrationCode());
                // Numeric entry of up to 8 characters, checked by isValidKey.
                accessKeyField = new TextField("Access Key: ", null, 8, TextField.NUMERIC);
                super.append(message.toString());
                super.append(accessKeyField);
        }
        
        /* 
         * Receives the key from the user, and verify it against the internal 
         * verification algorithm.  
         */
        final void handleCommand(final Command command) {
                final String accessKey = accessKeyField.getString();
                
                if (super.config.isValidKey(accessKey))
                {
                        super.config.markRegistered();
                        if (fromMenu)
                        	super.config.setRandomized(1);
                        // The alert closes after 1000 ms and then shows the root menu.
                        SportsTriviaMIDlet.showAlert("", "Thank your for registering.", 1000, AlertType.CONFIRMATION, SportsTriviaMIDlet.menu);
                }
                else
                        SportsTriviaMIDlet.showMessage("Invalid Access Key", null);
                        
        }
        
        final void back()
    	{
    		// Returns to the root menu rather than to previous, and clears the session count and
    		// timer.
    		super.config.answered = 0;
        	super.config.startTime = 0;
    		final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
    		display.setCurrent(SportsTriviaMIDlet.menu);
    		
    	}
}
