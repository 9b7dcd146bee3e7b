/*
 * Form asking whether to send a paid SMS. It makes itself the current screen on construction and
 * records the user's answer in choice for the caller to read.
 */
package unnamed;

import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class PaymentForm extends Form implements CommandListener {
    private static String paymentInfo = "Отправить платное SMS сообщение на сервисный номер услуги?\n" +
            "Стоимость SMS сообщения соответствует тарифным планам www.service.example.";

    private StringItem infoItem = new StringItem("", paymentInfo);
    /**
     * 0 means no answer yet, 2 means pay, and 1 means any other command, including cancel.
     */
    public int choice = 0;
    public PaymentForm(NetMIDlet dlet) {
        super("Оплата услуг");
        choice = 0;
        append(infoItem);
        addCommand(NetMIDlet.payCommand);
        addCommand(NetMIDlet.cancelPayCommand);
        setCommandListener(this);
        // Constructing the form switches the display to it immediately.
        Display.getDisplay(dlet).setCurrent(this);
    }


    public final void commandAction(Command c, Displayable objDispl) {
        if (c == NetMIDlet.payCommand) {
            choice = 2;
        } else {
            choice = 1;
        }
    }
}
