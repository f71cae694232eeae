/*
 * Wraps one tab-separated question line and renders it onto a form. The fields array holds the
 * question at index 0, the choices at 1 to 4 and the answer text at 5. showQuestion and showResult
 * swap the form's contents and commands, so one form alternates between asking and reporting.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

/**
 * Defines the structure of a question.  A tab separated value (TSV) scheme
 * is used to persist the questions.
 * 
 * 
 */
public final class Question
{
        private String[] fields;

        public Question(final String fields[]) {
        	this.fields = fields;
        }

        public final String getQuestion() {
        	return fields[0];
        }
        
        public final String getAnswer() {
        	return fields[5];
        }
                
        public final String getChoice(int i) {
        	// Maps a ChoiceGroup index to its field: index 0 reads field 1.
        	return fields[i+1];
        }
        
        public final String[] getChoices() {
            // An empty or missing third field marks a two-choice question; a line such as
            // "Q\tA\tB\t\t\tAns" keeps the answer at field 5.
            if(fields[3] == null || fields[3].equals("")) return new String[] { fields[1], fields[2] };
            return new String[] { fields[1], fields[2], fields[3], fields[4] };
        }
                
        /**
         * Display the next question and add the "Answer" button.
         */
        public final static void showQuestion(final Question q, final Form form)
        {
                Question.clearForm(form);
                form.append(q.getQuestion());
                // QuizForm reads this group back as form item 1, so it must follow the question
                // text.
                form.append(new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, q.getChoices(), null));
                form.removeCommand(GameConfig.nextCommand);
                form.addCommand(GameConfig.answerCommand);
        }
        
        /**
         * Removes all items from the form.
         */
         public final static void clearForm(final Form form) {
                 while(form.size()!=0) 
                 {
                         form.delete(0);
                 }
         }
         
         public final static void showResult(final String resultText, final Form form, final boolean last)
         {
                 Question.clearForm(form);
                 form.append(resultText);
                 form.removeCommand(GameConfig.loadingCommand);
                 // On the last question no NEXT is added, which leaves only BACK to leave the
                 // form.
                 if(last == false) form.addCommand(GameConfig.nextCommand);
         }

         
}
