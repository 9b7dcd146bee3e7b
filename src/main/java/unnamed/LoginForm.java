package unnamed;

import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Форма окна ввода данных пользователя для входа.
 */
public final class LoginForm extends Form
{
	//поля для ввода учетных данных
	private TextField nameField = new TextField("Имя:", "", 15, TextField.ANY);
	/**
	 * Both fields accept at most 15 characters.
	 */
	private TextField passwordField = new TextField("Пароль:", "", 15, TextField.ANY);
	
	//символьное указание
	private String alphabetHint = "Используйте только латинский алфавит.";

    //хранилище настроек формы
	private static String settingsStoreName = "FormLoginSettings";
	
	//режим регистрации
	private boolean registerMode = false;

	
	//методы - интерфейс класса 
	
	/**
	 * Создать специфическую разновидность формы ввода учетных данных.
	 * @param cl Класс-обработчик для всех событий... 
	 */
	public LoginForm(CommandListener cl)
	{
		super("Вход");
		
		//добавить поля для ввода полей
		append(nameField);
		append(passwordField);
		
		//нужно внимательно выбирать вводимые данные
		append(alphabetHint);

		//добавить команды для управления формой
		addCommand(NetMIDlet.loginCommand);
		addCommand(CommandMenu.helpCommand);
		addCommand(CommandMenu.mainMenuLabelCommand);
		setCommandListener(cl);
		
		//восстановить сохранённое имя из хранилища
		loadSettings();
	}
	
    /**
     * Получить введённое имя пользователя.
     * @return Текущий именной идентификатор пользователя или пробел, если имя пустое.
     */
	public final String getName()
	{	
		String name = nameField.getString();
		// An empty name is stored as a single space so the saved record is never empty. readName
		// trims it back to an empty field.
		if(name.length() > 0)
		{
			return name;
		}
		else
		{
			//защита от пустого имени
			return " ";
		}
	}

	/**
	 * Изменить режим формы.
	 * @param flag true - регистрация, иначе вход.
	 */
	public final void setRegisterMode(boolean flag)
	{
		if(registerMode != flag)
		{
			// Commands are rebuilt only when the mode actually changes.
			registerMode = flag;
			
			//обновить информацию на форме для 
			//правильной метки
			updateCommands();
		}
	}
	
	/**
	 * Обновить все команды в форме для данного 
	 * режима ввода.
	 */
	private void updateCommands()
	{
		//отчистить все общие для них команды
		removeCommand(CommandMenu.helpCommand);
		// Help and main menu are removed and added again so the login or register command is added
		// before them, as in the constructor.
		removeCommand(CommandMenu.mainMenuLabelCommand);
		
		//обновить команду в зависимости от режима
		if(registerMode == true)
		{
			//удалить одну и всунуть другую
			removeCommand(NetMIDlet.loginCommand);
			addCommand(NetMIDlet.registerCommand);
		}
		else
		{
			//удалить другую и всунуть первую
			removeCommand(NetMIDlet.registerCommand);
			addCommand(NetMIDlet.loginCommand);
		}
		
		//добавить остальные действия
		addCommand(CommandMenu.helpCommand);
		addCommand(CommandMenu.mainMenuLabelCommand);
	}
	
	/**
	 * Получить ранее введенное значение в сессии
	 * пароля.
	 * @return Введенная строка пароля.
	 */
	public final String getPassword()
	{
		return passwordField.getString();
	}
	
	/**
	 * Восстановить для текущей сессии настройки из хранилища.
	 */
	private void loadSettings()
	{
		RecordStore store = null;
		
		// Passing true creates the store when it is missing. A new store has no record 1, so
		// readName throws InvalidRecordIDException. That catch must come before
		// RecordStoreException, its superclass.
		try
		{
			//открыть/создать хранилище с конфигурацией формы
			store = RecordStore.openRecordStore(settingsStoreName, true);
			
			//прочитать сохранённое имя
			readName(store);
		}
		catch(InvalidRecordIDException ride)
		{
			//записать впервые значение имени в хранилище то есть сохранить его...
			try
			{
				//удалить все существующие записи
				while(store.getNumRecords() > 0)
				{
					// At construction the name field is still empty, so the first saved name is a
					// single space. RMS does not reuse record IDs, so addRecord yields ID 1 only
					// in a store where no record was ever added.
					store.deleteRecord(1);
				}
				
				//добавить в хранилище текущее имя
				store.addRecord(getName().getBytes(), 0, getName().length());
			}	
			catch(RecordStoreException rse)
			{
				//ошибка записи игнорируется
			}
		}
		catch(RecordStoreException rsex)
		{
			//хранилище недоступно, имя не восстанавливается
		}
		finally
		{
			//закрыть хранилище на любом пути
			try
			{
				if(store != null) store.closeRecordStore();
			}
			catch(RecordStoreException rse)
			{
			}
		}
	}
	
	/**
	 * Восстановить имя пользователя из указанного хранилища.
	 * @param store Хранилище из которого можно считать данные.
	 */
	private void readName(RecordStore store) 
										  throws InvalidRecordIDException,
												 RecordStoreNotOpenException,
												 RecordStoreException
	{
		//получить первую запись с именем
		String s = new String(store.getRecord(1));
			
		//показать имя в поле ввода, без пробела-заглушки пустого имени
		nameField.setString(s.trim());
	}
	
	/**
	 * Сохранить значение имени в хранилище.
	 */
	public final void saveSettings()
	{
		RecordStore store = null;
		// The store is opened without creation and record 1 is overwritten. If either is missing,
		// the name is not saved. Lengths are counted in characters, which equal byte counts only
		// for characters 0 to 127.
		try
		{
			//открыть хранилище с настройками
			store = RecordStore.openRecordStore(settingsStoreName, false);
			
			//задать именной идентификатор пользователя как первый
			//и единственный параметр...
			store.setRecord(1, getName().getBytes(), 0, getName().length());
		}
		catch(RecordStoreException rsex)
		{
			//игнорировать возможную ошибку, служебная информация
		}
		finally
		{
			//закрыть хранилище на любом пути
			try
			{
				if(store != null) store.closeRecordStore();
			}
			catch(RecordStoreException rse)
			{
			}
		}
	}
	
	/**
	 * Проверить введенную информацию на корректность.
	 * @return Корректность введенной информации. 
	 */
	public final boolean isValidInput()
	{
		//получить для работы текстовую информацию о полях
		String name = nameField.getString();
		String pass = passwordField.getString();
		
		//убедиться, что все поля заполнены...
		if(name.length() == 0)
		{
			// An empty name or password is rejected before the character checks.
			return false;
		}
		if(pass.length() == 0)
		{
			return false;
		}
		
		//проверить на символы большие 127
		for(int i = 0; i < name.length(); i++)
		{
			// Only characters 0 to 127 pass, matching the hint shown on the form.
			if(name.charAt(i) > 127)
			{
				return false;
			}
		}
		for(int i = 0; i < pass.length(); i++)
		{
			if(pass.charAt(i) > 127)
			{
				return false;
			}
		}
		
		//никаких проблем не обнаружено
		return true;
	}
}
