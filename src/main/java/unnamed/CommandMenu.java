package unnamed;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Инкапсулирует все существующие команды приложения в заданном классе. Класс вводится для получения возможности
 * управления командами извне, нежели разбросав все команды по каждому определённому классу.
 */
public final class CommandMenu
{
    //комманды меню на форме
    public static final Command mainMenuLabelCommand = new Command("Гл.меню", Command.EXIT, 0);
    /**
     * Every command shares type EXIT and priority 0, so only the arrays below decide which
     * commands a screen gets. The same Command objects are reused across screens, and listeners
     * compare them by identity.
     */
    public static final Command chatCommand = new Command("Чат", Command.EXIT, 0);
    public static final Command sendCommand = new Command("Отправить", Command.EXIT, 0);
    public static final Command optionsCommand = new Command("Опции", Command.EXIT, 0);
    public static final Command partyMenuCommand = new Command("Меню партии", Command.EXIT, 0);
    public static final Command startCommand = new Command("Старт", Command.EXIT,0);
    public static final Command restartCommand = new Command("Заново", Command.EXIT, 0);
    public static final Command ratingCommand = new Command("Рейтинг", Command.EXIT, 0);
    public static final Command backCommand = new Command("Назад", Command.EXIT, 0);
    public static final Command noCommand = new Command("Нет", Command.EXIT, 0);
    public static final Command yesCommand = new Command("Да", Command.EXIT, 0);
    public static final Command helpCommand = new Command("Справка", Command.EXIT, 0);

    //комманды меню в игре
    public static Command[] mainMenuCommands = {startCommand, optionsCommand, NetMIDlet.m_cmdAbout, NetMIDlet.m_cmdExit};
    /**
     * These arrays are public and can be replaced through setCommandsFor. Code that took an array
     * earlier, such as a form built from confirmCommands, keeps the old one.
     */
    public static Command[] searchingCommands = {helpCommand, mainMenuLabelCommand};
    public static Command[] invitedCommands = {helpCommand, mainMenuLabelCommand};
    public static Command[] hostingCommands = {helpCommand, mainMenuLabelCommand};
    public static Command[] inGameCommands = {chatCommand, partyMenuCommand, optionsCommand, ratingCommand, helpCommand, mainMenuLabelCommand};
    public static Command[] restartCommands = {restartCommand, mainMenuLabelCommand};
    public static Command[] confirmCommands = {yesCommand, noCommand};
    public static Command[] endingCommands;

    /**
     * Static initializers run in textual order, so the command fields above are already set when
     * this block runs.
     */
    static
    {
        endingCommands = new Command[]{helpCommand, mainMenuLabelCommand};
    }

    //разные команды, для разных состояний программы
    private Command[] currentCommands = null;
    /**
     * Together with currentCommands this records what was last shown, so the next show can remove
     * those commands. Both stay null until the first show, and removal is skipped until then.
     */
    public Displayable currentDisplayable = null;

    //методы - интерфейс класса

    /**
     * Создать корректное меню команд.
     */
    public CommandMenu()
    {

    }

    /**
     * Отобразить вместе с определённым набором команд заданный экран.
     * @param commands Список команд.
     * @param displayable Экран для отображения.
     * @param cl Чей обработчик для событий выбора.
     */
    public final void show(Command[] commands, Displayable displayable, MGameBoardBase cl)
    {
        //очистить существующие значения
        removeCurrentCommands();

        //установить правильные команды
        currentCommands = commands;
        // Removal above used the previous displayable, so the fields are overwritten only after
        // it. Commands are attached before setCurrent so the screen appears with its full set.
        addCommands(commands, displayable);
        displayable.setCommandListener(cl);

        // cl serves both as the command listener and as the MIDlet whose Display is used.
        Display.getDisplay(cl).setCurrent(displayable);

        currentCommands = commands;
        currentDisplayable = displayable;
    }

    /**
     * Добавить команды для данного экрана.
     * @param cmds Список команд.
     * @param displayable Экран.
     */
    public static void addCommands(Command[] cmds, Displayable displayable)
    {
        // cmds must not be null. An unknown state makes getCommandsFor return null, and passing
        // that here would throw.
        for(int i = 0; i < cmds.length; i++)
        {
            displayable.addCommand(cmds[i]);
        }
    }

    /**
     * Убрать текущие значения команд.
     */
    private void removeCurrentCommands()
    {
        //нельзя производить операцию без команд и экрана
        if(currentCommands == null ||
                currentDisplayable == null)
        {
            return;
        }

        //удалить каждую следую команду из послдеднего экрана
        for(int i = 0; i < currentCommands.length; i++)
        {
            // currentCommands holds the array that was shown, so replacing a state's array with
            // setCommandsFor later does not stop these commands from being removed.
            currentDisplayable.removeCommand(currentCommands[i]);
        }
    }

    /**
     * По кодировке состояния программы вернуть набор команд.
     * @param state Состояние программы.
     * @return Набор команд или null для неизвестного состояния.
     */
    public static Command[] getCommandsFor(int state)
    {
        Command[] menu = null;

        if(state == GameState.STATUS_IDLE)
        {
            menu = mainMenuCommands;
        }
        else if(state == GameState.STATUS_SEARCHING)
        {
            menu = searchingCommands;
        }
        else if(state == GameState.STATUS_INVITED)
        {
            menu = invitedCommands;
        }
        else if(state == GameState.STATUS_HOSTING)
        {
            menu = hostingCommands;
        }
        else if(state == GameState.STATUS_IN_GAME)
        {
            menu = inGameCommands;
        }
        else if(state == GameState.STATUS_ENDING)
        {
            menu = endingCommands;
        }
        else if(state == GameState.STATUS_FINISHED)
        {
            menu = restartCommands;
        }
        else if(state == GameState.STATUS_WAITING_REPLY)
        {
            menu = confirmCommands;
        }

        return menu;
    }

    /**
     * Установить заданный набор команд определённого состояния.
     * @param state Состояние программы.
     * @param commands Команды для задания.
     */
    public static void setCommandsFor(int state, Command[] commands)
    {
        // A state not listed here is ignored and no array changes. A new array takes effect on the
        // next show, not on the screen already displayed.
        if(state == GameState.STATUS_IDLE)
        {
            mainMenuCommands = commands;
        }
        else if(state == GameState.STATUS_SEARCHING)
        {
            searchingCommands = commands;
        }
        else if(state == GameState.STATUS_INVITED)
        {
            invitedCommands = commands;
        }
        else if(state == GameState.STATUS_HOSTING)
        {
            hostingCommands = commands;
        }
        else if(state == GameState.STATUS_IN_GAME)
        {
            inGameCommands = commands;
        }
        else if(state == GameState.STATUS_ENDING)
        {
            endingCommands = commands;
        }
        else if(state == GameState.STATUS_FINISHED)
        {
            restartCommands = commands;
        }
        else if(state == GameState.STATUS_WAITING_REPLY)
        {
            confirmCommands = commands;
        }
    }
}
