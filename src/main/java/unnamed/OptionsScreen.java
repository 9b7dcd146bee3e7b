/*
 * Builds the options list on the persistent store "COMMON_OPTIONS": it registers two built-in
 * toggles plus any extras. Static readers return the stored sound and popup-chat flags.
 */
package unnamed;

public final class OptionsScreen extends OptionsList
{
	private static final PrefStore optionStore = new PrefStore("COMMON_OPTIONS");

	private static ChoiceValue[] defaultOptions = new ChoiceValue[]
	{
		new ChoiceValue("Звук", true),
		new ChoiceValue("Всплывающий чат", false)
	};

	public OptionsScreen(ChoiceValue[] extras)
	{
		super("Опции");
		registerOptions(defaultOptions);
		registerOptions(extras);
		super.setStore(optionStore);
	}

	private static void registerOptions(ChoiceValue[] options)
	{
		if (options == null) {
			return;
		}

		for (int i = 0; i < options.length; ++i)
		{
			String name = options[i].name;
			boolean initial = options[i].isValueTrue();
			// Each option is read with its initial value as the default; the result is discarded.
			optionStore.getBoolean(name, initial);
		}
	}

	public static boolean isSoundOn()
	{
		return readOption(defaultOptions[0].name);
	}

	public static boolean isPopupChatOn()
	{
		return readOption(defaultOptions[1].name);
	}

	private static boolean readOption(String key)
	{
		// Readers pass false as the fallback value.
		return optionStore.getBoolean(key, false);
	}
}
