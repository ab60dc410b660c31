/*
 * Holds one user's identity and contact details, orders users by last name then first name, and
 * renders as an HTML block of name, e-mail and phone.
 */
package org.obrania.model;

public class User implements Comparable<User> {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private int position;

    public User(String id, String firstName, String lastName, String email, String phone, int position) {
	this.id = id;
	this.firstName = firstName;
	this.lastName = lastName;
	this.email = email;
	this.phone = phone;
	this.position = position;
    }

    public String getId() {
	return id;
    }

    /**
     * Joins first and last name with one space; a null part appears as the text null.
     */
    public String getName() {
	return this.firstName + " " + this.lastName;
    }

    public String getEmail() {
	return email;
    }

    public String getPhone() {
	return phone;
    }

    public Integer getPosition() {
	return position;
    }

    @Override
    public String toString() {
	// The html wrapper makes Swing components that display this string render the bold labels and
	// line breaks.
	return "<html><b>Nome:</b> " + getName() + "<br/>" + "<b>E-mail:</b> " + email + "<br/><b>Telefono:</b> " + phone + "</html>";
    }

    @Override
    public int compareTo(User u) {
	int lastNameCompare = lastName.compareTo(u.lastName);
	if (lastNameCompare != 0) {
	    return lastNameCompare;
	}
	return firstName.compareTo(u.firstName);
    }

}
