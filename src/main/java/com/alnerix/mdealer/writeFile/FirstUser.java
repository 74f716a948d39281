package com.alnerix.mdealer.writeFile;

/** "DONE" once the PIN set-up has been offered. */
public class FirstUser extends AppFile {
    public FirstUser() {
        super("first_user.txt");
    }
}
