/*
 * Streams questions from the bundled database resource in batches of at most 19. Questions come
 * either in file order from the saved position or as a random pick from each successive block of
 * 50 lines. nextQuestion hands out questions from the current batch and calls load when the batch
 * is used up. load opens the resource lazily and keeps the stream, the byte buffer and any
 * held-over line between calls, so each batch continues where the last one stopped. parseQuestion
 * splits each line on tabs, and randomSubset chooses which line numbers a random batch keeps.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Question Reader loads the questions from the database.
 *
 */
public final class QuestionReader {
        GameConfig config;
        
        /**
         * Batch buffer; load stops one slot short, so index 19 is never filled.
         */
        Question[] questions;
        InputStream input;
        ByteArrayOutputStream buffer;
        /**
         * Line read but not stored when a batch filled up; in default order the next load adds it
         * first.
         */
        String line = null;
        
        int lineNo = 0;
        /**
         * Index that nextQuestion hands out next within the batch; index 0 is handed out directly
         * right after a load.
         */
        int nextIndex = 1;
        int loaded = 0;
        /**
         * Number of 50-line blocks that randomSubset has used so far.
         */
        int group = 0;
        
        public QuestionReader(final GameConfig c)
        {
                config = c;
                questions = new Question[20];
        }

    /**
     * Loads the next batch of questions from the database into the
     * question buffer.
     * 
     * WARNING:         this method is expensive
     * 
     * @return true when there are no more questions to load
     */
    private boolean load()
    {        
        // Random order never reports the end because the stream ran out; it ends only when
        // randomSubset has no block left.
        boolean fin = true;
        Hashtable table = null;
        if (config.isRandomized()) {
                fin = false;
                table = randomSubset();
               
                if (table == null)
                        return true;
        }
        
        
        try
        {               
                if (input==null) 
                {
                        final String dbName = SportsTriviaMIDlet.getDbName();
                        final String inputName = dbName + ".0";

                        input = this.getClass().getResourceAsStream(inputName);
                        if (input == null) 
                                throw new RuntimeException("Cannot access database.");
                        
                        input.skip(config.offset);

                        input = new com.tinyline.util.a(input, 1024);

                        buffer = new ByteArrayOutputStream();
                }
                
                loaded = 0;
                nextIndex = 1;
                // Re-adds the line held back when the previous batch filled, so no question is
                // lost between batches.
                if (!config.isRandomized() && line != null)
                        addQuestion(line);
                
                int b = 0;
                while((b = input.read()) != -1) 
                {
                        // Byte 10 ends a line, so a last line without a trailing newline never
                        // becomes a question.
                        if (b == 10) 
                        {
                                lineNo++;
                                final int ln = lineNo - 1;
                                
                                if ((!config.isRandomized() && ln < config.current) || (table != null && !table.containsKey(new Integer(ln))))
                                {
                                        buffer.reset();
                                        continue;
                                }
                                line = new String(buffer.toByteArray());
                                buffer.reset();
                                // A full batch returns false with the line still held in line.
                                if (loaded >= questions.length - 1)
                                        return false;
                                if (!line.equals(""))
                                        addQuestion(line);
                        }
                        else
                                buffer.write(b);
                }

                line = null;
                // In default order, reaching the end with nothing loaded signals that no questions
                // remain.
                return fin && loaded == 0;
                
        } catch(IndexOutOfBoundsException iioob) {
                // A line with more than five tabs overflows the six-slot array and ends up here,
                // reported with its zero-based line number.
                throw new RuntimeException("Error parsing string: " + line + " at line " + (lineNo-1));
        } catch(IOException e)
        {
                e.printStackTrace();
                throw new RuntimeException("Error loading database");
        }
    }
    
    private void addQuestion(final String aLine)
    {
            questions[loaded] = parseQuestion(aLine);
            loaded++;
    }
    
    private Question parseQuestion(final String s)
    {
            // Missing fields stay null; for example, three tabs fill only slots 0 to 3.
            final String[] opts = new String[6];
            int optc = 0;
            int begin = 0;
            
            for(int i=0; i < s.length(); i++)
            {
                    if (s.charAt(i)=='\t') 
                    {
                            opts[optc++] = s.substring(begin, i);
                            begin = i + 1;
                    }
            }
            opts[optc] = s.substring(begin, s.length());

        return new Question(opts);
    }
    
    /**
     * Picks random line numbers from the next group of 50 lines.
     * 
     * @return the chosen line numbers, or null when no group is left
     */
    private Hashtable randomSubset()
    {
            Hashtable table = new Hashtable(questions.length);
            final int lower = group * 50;
            group++;
            final int upper = Math.min(group * 50, config.total);
            
            if (lower + 1 >= upper)
                    return null;
            
            // Stops at 20 distinct numbers or when every candidate has been taken; the table
            // ignores duplicate draws.
            while(table.size() < questions.length && table.size() < upper - lower - 1)
            {
                    // Draws in [0, upper) and rejects any draw at or below lower; Math.abs of
                    // Integer.MIN_VALUE stays negative, so that draw is rejected too.
                    int rndInt = Math.abs(GameConfig.random.nextInt());
                    rndInt = rndInt % upper;
                    if (rndInt > lower)
                    {
                            table.put(new Integer(rndInt), "");
                    }
            }
            
            return table;
    }
    
    public final void close() throws IOException
    {
            // Requires a prior load, because buffer and input are created there.
            buffer.close();
            input.close();
    }    
    
    /**
     * Get the next question
     * 
     * @return the next question, or null when there are no more questions
     */
    public final Question nextQuestion() 
    {
            if (!config.isRandomized())
                    config.current = (config.current+1)%config.total;
            if (input==null) 
            {
                    load();
                    return questions[0];
            }

            // Wrapping to 0 means the batch is used up: load refills it and, unless load reports
            // the end, questions[0] of the new batch is returned.
            final int index = (nextIndex++)%loaded;
            if (index==0 && load())
                    return null;
        
        return questions[index];
    }
}
