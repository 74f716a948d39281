package com.alnerix.mdealer.writeFile;

/** The chosen language, "kh" or "en". */
public class SetupLanguage extends AppFile {
    public SetupLanguage() {
        super("language.txt");
    }
}
