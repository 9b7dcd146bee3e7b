package unnamed;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Класс - менеджер и экран для меню игры.
 */
public final class GameMenu extends List implements CommandListener
{
	//игровое поле
	private MGameBoardBase board = null;
	private Form confirmForm = null;
	private MIDlet midlet = null;
	
	//методы - интерфейс класса
	
	/**
	 * Создать спланированную форму меню с информацией 
	 * о действиях.
	 * @param board Игровое поле.
	 * @param isDrawAllowed Разрешена ли опция ничьи.
	 */
	public GameMenu(MIDlet midlet, MGameBoardBase board, boolean isDrawAllowed)
	{
		// In an IMPLICIT list, selecting an item fires the select command, and the chosen text is
		// then read by handleSelection.
		super("меню игры", List.IMPLICIT);
		
		//сохранить ссылку на игровое поле
		this.board = board;
		
		//заполнить с учётом фиксирования ничьей стандартный список
		fillList(null, isDrawAllowed);

		//сохранить информацию о запустившем мидлете
		this.midlet = midlet;
		
		//создать форму подтверждения сдачи
		createConfirmForm();
		
		//добавить команду возврата
		addCommand(CommandMenu.backCommand);
	}
	
	/**
	 * Создать специальную форму для подтверждения осуществления действий.
	 */
	private void createConfirmForm()
	{			
		confirmForm = new Form("Подтверждение");
		confirmForm.append("Вы уверены?");
		
		//добавить только действительно нужные команды
		CommandMenu.addCommands(CommandMenu.confirmCommands, confirmForm);
		// This object listens only for the confirm form; commandAction ignores any other
		// displayable.
		confirmForm.setCommandListener(this);
	}
	
	/**
	 * Заполнить список данными для игрового процесса.
	 * @param actions Список доступных действий пользователю.
	 * @param isDrawAllowed Можно ли выбирать ничью.
	 */
	public final void fillList(String[] actions, boolean isDrawAllowed)
	{
		// Each call rebuilds the list, so surrender always comes first and back always last. The
		// list is never empty, so the index read in handleSelection is valid.
		deleteAll();
		
		//сдаться можно всегда
		append("Сдаться", null);
		if(isDrawAllowed == true)
		{
		    append("Ничья", null);
		}

		//дополнительные действия игры
		if(actions != null)
		{
			for(int i = 0; i < actions.length; i++)
			{
				// Extra actions are matched by their text in handleSelection. An action with the
				// same text as a fixed item would be handled as that item.
				append(actions[i], null);
			}
		}
		
		append("назад", null);
	}
	
	/**
	 * Выполнить выбранное действие.
	 * @return true если меню можно закрыть.
	 */
	public final boolean handleSelection()
	{
		//принять и применить действие для игрового экрана
		String str = getString(getSelectedIndex());
		
		//проверить какое из действий пользователь выбрал и вернуть результат
		//одного из этих действий
		if(str.equals("назад") == true)
		{
			return true;
		}
		else if(str.equals("Ничья") == true)
		{
			board.NotifyDraw();
			return true;
		}
		else if(str.equals("Сдаться") == true)
		{
			showConfirmForm();
			// The menu stays open because the confirm form is shown in its place.
			return false;
		}
		else
		{
			//передать действие игровому полю
			return board.OnGameCommand(str);
		}
	}

	/**
	 * Показать форму для подтверждения действий.
	 */
	private void showConfirmForm()
	{
		Display.getDisplay(midlet).setCurrent(confirmForm);
	}
	
	// CommandListener
	/**
	 * Обработка команд формы подтверждения.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		//обрабатываются только команды формы подтверждения
		if(displayable != confirmForm)
		{
			return;
		}
		
		//завершить текущую игру
		if(command == CommandMenu.yesCommand)
		{
			// The screen is not switched here after surrender.
			board.NotifySurrender();
		}
		else if(command == CommandMenu.noCommand)
		{
			//вернуться обратно
			Display.getDisplay(midlet).setCurrent(this);
		}
	}
}
