/*
 * Keeps the game's moves grouped into turns and shows them as a list on a form with a back
 * command. Each turn is a Vector of int[5] records, holding four coordinates plus pos, and moves
 * holds the turns in order. addMove extends the last turn while pos stays the same and starts a
 * new turn when it changes. show rebuilds the text each time it opens, pairing two turns per
 * numbered line.
 */
package unnamed;

import ChequerNew.ChequerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class MoveHistoryForm extends Form implements CommandListener
{
    
    /**
     * The screen restored by the back command, set on each show.
     */
    private Displayable returnScreen;
    
    private ChequerMidlet midlet;
    
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    
    private Vector moves;
    
    private String[] colLabel = new String[] { "a", "b", "c", "d", "e", "f", "g", "h" };

    public MoveHistoryForm(ChequerMidlet m)
    {
        super("Record");

        this.midlet = m;
        moves = new Vector();
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void addMove(int[] move, int pos, int code)
    {
        // 50 - шаг взятия, после которого бьёт та же шашка, 51 - последний шаг хода
        if (code == 50 || code == 51)
        {
            // lastTurnNumber gives the pos of the latest record, or -1 when the list is empty. For
            // example, two capture steps with pos 1 land in one turn, and a following step with
            // pos 0 starts another.
            if (lastTurnNumber() < 0)
            {
                startTurn(move, pos);
            }
            else if (pos == lastTurnNumber())
            {
                appendMove(move, pos);
            }
            else
            {
                startTurn(move, pos);
            }
        }
    }

    public final Vector getTrail()
    {
        if (moves.size() > 0)
        {
            // The live Vector of the most recent turn.
            return (Vector)moves.lastElement();
        }
        else
        {
            return null;
        }
    }

    public final void show(Displayable returnScreen)
    {
        this.returnScreen = returnScreen;
        this.rebuildList();
        this.setDisplay(this);
    }

    private void setDisplay(Displayable a)
    {
        Display.getDisplay(midlet).setCurrent(a);
    }

    private void rebuildList()
    {
        deleteAll();

        if (moves.size() == 0)
        {
            this.deleteAll();
            this.append("Нет ходов");
        }
        else
        {
            int th = 0;

            for (int i = 0; i < moves.size(); i++)
            {
                Vector v = (Vector)moves.elementAt(i);

                String line;

                // Even entries open a numbered line and odd entries carry the other label. Entry 0
                // gives "Ход1 б: ", entry 1 "ч: ", and entry 2 "Ход2 б: ".
                if (i % 2 == 0)
                {
                    th++;
                    line = "Ход" + th + " " + "б" + ": ";
                }
                else
                {
                    line = "ч: ";
                }

                for (int j = 0; j < v.size(); j++)
                {
                    int[] m = (int[])v.elementAt(j);

                    line += formatMove(m);
                }

                this.append(line);
            }
        }
    }

    private String formatMove(int[] m)
    {
        String s = "";

        // Coordinates print from the view given by Checker.getTurn(). For 0, [2,5,3,4] gives
        // "c3-d4 ;". Otherwise columns and rows flip, and the same record gives "f6-e5 ;".
        if (Checker.getTurn() == 0)
        {
            s += colLabel[m[0]];
            s += 8 - m[1];
            s = s + "-";
            s += colLabel[m[2]];
            s += 8 - m[3];
            s = s + " ;";
        }
        else
        {
            s += colLabel[7 - m[0]];
            s += m[1] + 1;
            s = s + "-";
            s += colLabel[7 - m[2]];
            s += m[3] + 1;
            s = s + " ;";
        }

        return s;
    }

    private static int[] toMoveRecord(int[] m, int pos)
    {
        // Moves whose pos differs from Checker.getTurn() are mirrored with 7 - x, so all records
        // share one orientation; [2,5,3,4] becomes [5,2,4,3]. pos is kept as the fifth element for
        // grouping.
        if (pos == Checker.getTurn())
        {
            return new int[] { m[0], m[1], m[2], m[3], pos };
        }
        else
        {
            return new int[] { 7 - m[0], 7 - m[1], 7 - m[2], 7 - m[3], pos };
        }
    }

    private int lastTurnNumber()
    {
        if (moves.size() > 0)
        {
            Vector v = (Vector)moves.lastElement();
            int[] rec = (int[])v.lastElement();

            return rec[4];
        }
        else
        {
            return -1;
        }
    }

    private void startTurn(int[] m, int pos)
    {
        Vector v = new Vector();

        v.addElement(toMoveRecord(m, pos));
        moves.addElement(v);
    }

    private void appendMove(int[] m, int pos)
    {
        Vector v = (Vector)moves.lastElement();

        v.addElement(toMoveRecord(m, pos));
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == backCommand)
        {
            setDisplay(returnScreen);
        }
        else
        {
            return;
        }
    }

    public final void clearMoves()
    {
        // The form text is not rebuilt here; the next show does that.
        moves.removeAllElements();
    }
}
