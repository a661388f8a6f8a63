/*
 * Holds a member's details and splits the stored birthday into year, month and day for a date
 * picker; all three parts go through one helper that strips non-digits, so both birthday forms
 * give the same numbers.
 */
package fr.ralrilix.android.objects;

/**
 * Member of the club, as stored in login.json and sent back by the user web services.
 */
public class Profile {

	private String udid;
	private int gender;
	private String firstName, lastName, email, password, birthday, zip, barcodeUrl;
	private boolean newsletter;

	/**
	 * udid is the member's id on the server. gender is 1-based, birthday reads as yyyy-MM-dd or
	 * yyyyMMdd. The last two values are not kept: nothing reads them.
	 */
	public Profile(String udid, int gender, String firstName, String lastName, String email,
			String password, String birthday, String zip, boolean newsletter, String barcodeUrl,
			String sid, String token) {
		this.udid = udid;
		this.gender = gender;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.birthday = birthday;
		this.zip = zip;
		this.newsletter = newsletter;
		this.barcodeUrl = barcodeUrl;
	}

	public String getUdid() { return udid; }
	public int getGender() { return gender; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getEmail() { return email; }
	public String getPassword() { return password; }
	public String getZip() { return zip; }
	public boolean isNewsletter() { return newsletter; }
	public String getBarcodeUrl() { return barcodeUrl; }

	public int getBirthdayYear() { return birthdayPart(0, 4, 0); }

	/**
	 * 0-based, as DatePicker wants it.
	 */
	public int getBirthdayMonth() { return birthdayPart(4, 6, 1); }

	public int getBirthdayDay() { return birthdayPart(6, 8, 0); }

	/**
	 * The digits of the birthday from start to end, less offset; -1 when the birthday is unknown.
	 */
	private int birthdayPart(int start, int end, int offset) {
		// Null counts as unknown; separators are dropped, so yyyy-MM-dd and yyyyMMdd both leave
		// the same eight digits.
		String digits = birthday == null ? "" : birthday.replaceAll("[^0-9]", "");
		// Fewer than eight digits means unknown; a longer digit string is read by its first eight
		// only.
		if (digits.length() < 8) {
			return -1;
		}
		// For the month, substring(4, 6) of a "07" month gives 7, and the offset of 1 makes it 6,
		// the 0-based value.
		return Integer.parseInt(digits.substring(start, end)) - offset;
	}
}
