/*
 * Runs one quiz session on a single form that alternates between showing a question and showing
 * the result of the last answer. start creates a QuestionReader and shows the first question.
 * After that, each OK-typed command goes to handleCommand, which flips the answered flag so the
 * next press either grades the answer and shows the score, or shows the question fetched during
 * grading. The shared GameConfig holds the session answer count and start time used in the score
 * line, and back closes the reader and saves the reading position. Subclasses reuse the dispatch
 * by overriding handleCommand and back.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class QuizForm extends Form implements CommandListener
{
    Displayable previous;
    GameConfig config;
    
    /**
     * True while a result is on screen, so the next OK press shows q.
     */
    boolean answered = false;
    QuestionReader reader;
    Question q;
    /**
     * Correct answers this session; this count is kept on the form, while the answer count is kept
     * in config.
     */
    int correct;

    QuizForm(String title, Displayable previous, GameConfig config)
    {
            super(title);
            this.previous = previous;
            this.config = config;
            this.setCommandListener(this);
            this.addCommand(GameConfig.backCommand);
            this.addCommand(GameConfig.okCommand);

    }
    
    public final void start()
    {
            
            // Swapped so that the first OK press reads as ANSWER.
            removeCommand(GameConfig.okCommand);
            addCommand(GameConfig.answerCommand);
            reader = new QuestionReader(config);
            q = reader.nextQuestion();
            Question.showQuestion(q, this);
    }
    
    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable s)
    {
            try
            {
                    // A form titled "Help" goes back on any command, including OK.
                    if(c.getCommandType() == Command.BACK || getTitle().equals("Help"))
                            back();
                    else if (c.getCommandType()==Command.OK)
                            handleCommand(c);
                    
            } catch(Throwable t)
            {
            	SportsTriviaMIDlet.showError(t, previous);
            }
    }
    
    /*
     * Processes a command.  The logic is conditioned on the state of the
     * variable answered, which determines the behavior on a button
     * click:
     * 
     *         true:         the result is shown, show the next question
     *         false:        a question is shown, check the answer and show the result
     * 
     */
    void handleCommand(final Command c) throws Exception
    {
        // Unregistered players get 10 answers per session before being sent to registration;
        // config.answered resets on back.
        if (config.answered >= 10 && !config.isRegistered()) {
                final Form regForm = new RegistrationForm(this, config, false);
                final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
                display.setCurrent(regForm);
        } 
        else if(!answered)
        {
                removeCommand(GameConfig.answerCommand);
                addCommand(GameConfig.loadingCommand);
                
                // Fetched before grading so that any batch load happens while the loading command
                // is shown; null means no questions remain.
                final Question nextQ = reader.nextQuestion();
                
                config.answered++;
                // Item 1 is the ChoiceGroup that showQuestion placed on the form.
                final    ChoiceGroup cg = (ChoiceGroup) get(1);

                final     String  choice = q.getChoice(cg.getSelectedIndex());
                String  resultText = null;
                                                                                        
                final long time = (System.currentTimeMillis() - config.startTime)/1000;
                if (choice.equals(q.getAnswer()))
                {
                        correct++;
                        // The percentage uses integer division: 7 correct out of 9 gives 700/9 =
                        // 77.
                        resultText = "Correct!\n\nScore: " + correct + "/" + config.answered + " (" + (correct*100/config.answered)  + "%)\nTotal time: " + time + "s";
                }
                else
                        resultText = "Incorrect! Answer is \""+ q.getAnswer() +  "\"\n\n" + "Score: " + correct + "/" + config.answered + " (" + (correct*100/config.answered)  + "%)\nTotal time: " + time + "s";
                                
                if (nextQ==null) {
                        Question.showResult(resultText, this, true);
                }
                else 
                {
                        Question.showResult(resultText, this, false);
                }
                
                q = nextQ;

        }
        else
        {
                Question.showQuestion(q, this);
        }
        
        // This runs on every branch, including the redirect to registration.
        answered = answered ? false : true;
    }

    void back() throws Exception
    {
            if (reader!=null)
            {
                reader.close();
                // Resetting and then saving here persists config.current, so default order resumes
                // from this point on the next run.
                config.answered = 0;
                config.startTime = 0;
                SportsTriviaMIDlet.saveConfig(SportsTriviaMIDlet.getDbName(), config);
            }
            final Display display = Display.getDisplay(SportsTriviaMIDlet.instance);
            display.setCurrent(previous);
    }
    
}
