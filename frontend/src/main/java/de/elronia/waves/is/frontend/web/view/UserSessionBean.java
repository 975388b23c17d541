package de.elronia.waves.is.frontend.web.view;

/**
 * The session of a user: holds the {@link User} of the session.
 */
public class UserSessionBean {
	/**
	 * Starts with an empty user, so verify holds until setUser(null) is called.
	 */
	private User user = new User();

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Verifies the session's user.
	 * 
	 * @return true if the session has a user
	 */
	public boolean verify() {
		return user != null;
	}
}
