// Stand-in for Smooch (support-chat service, not served here): the one chat user, kept in memory.
package io.smooch.core;

import java.util.Date;

public class User {
    private static final User CURRENT = new User();
    private String firstName, lastName, email;

    public static User getCurrentUser() {
        return CURRENT;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The date is dropped here, unlike Smooch, which records it on the user.
     */
    public void setSignedUpAt(Date date) {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
