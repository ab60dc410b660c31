/*
 * Stand-in for the Go!Gas API client, which no registry serves: a member of the buying group,
 * as the Go!Gas server writes it in an order. Written from the calls of SmistamentoModel.
 */
package eu.aequos.gogas.api.client;

public class UserDTO {

	private String id;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private Integer position;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}
}
