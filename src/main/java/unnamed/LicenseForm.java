package unnamed;

import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс для показа лицензии на первом запуске приложения.
 */
public final class LicenseForm extends Form implements CommandListener
{
    //хранилище, отмечающее принятие лицензии
    private static String recordStoreName = "NetMIDletLicense";
    
    //текст лицензионного соглашения
    private static String licenseText = "Вы ознакомились и согласны с лицензионным соглашением опубликованным на www.mobilegames.example";
    
    //лицензионный текст в виде пункта на экране
    private StringItem licenseItem = new StringItem("", licenseText);
    
    //методы - интерфейс класса 
    
    /**
     * Создать корректную лицензию приложения.
     */
    public LicenseForm(NetMIDlet midlet)
    {
        // The existence of the record store alone marks acceptance. Opening it without creation
        // throws when it is absent.
        super("Лицензионное соглашение (License)");
        
        //сохранить информацию о мидлете
        this.midlet = midlet;
        
        //проверить наличие хранилища имени лицензионной записи
        try
        {
            //хранилище есть, если лицензия уже принята
            RecordStore.openRecordStore(recordStoreName, false);
        }
        catch(RecordStoreException rsex)
        {
            //хранилище отсутствует
            append(licenseItem);
            
            //добавить команды для формы
            addCommand(NetMIDlet.agreeCommand);
            // When the store exists, the form is left without text, commands or a listener.
            addCommand(NetMIDlet.disagreeCommand);
            
            //установить обработчик комманд получая активные события
            setCommandListener(this);
        }
    }
    
    // CommandListener
    /**
     * Обработка действий нажатия на команды.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        //проверить согласие/несогласие лицензионное
        if(command == NetMIDlet.agreeCommand)
        {
            // Any command other than agree, including disagree, closes the application.
            try
            {
                //создать хранилище, отмечающее принятие лицензии
                RecordStore.openRecordStore(recordStoreName, true);
                // Connect runs only after the store has been created, so the license is not shown
                // on later launches.
                midlet.Connect();
            }
            catch(RecordStoreException rsex)
            {
                //без хранилища приложение закрывается
                midlet.notifyDestroyed();
            }
        }
        else
        {
            //закрыть приложение сразу при не согласии
            midlet.notifyDestroyed();
        }
    }
    
    //данные и реализация приватная
    
    //корректный мидлет
    private NetMIDlet midlet;
}
