/*
 * Holds the details the user enters for another party of a report. Only the name can be given at
 * construction; the other fields start as null and are filled through setters, and the type can't
 * be changed afterwards.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Counterpart (type 1) or witness (type 2) of a report.
 */
public class Person implements Serializable {

	/** Metadata **/
	private int		type;
	private String	name;
	private String	address;
	private String	phoneNumber;
	private String	email;
	private String	regNumber;
	private String	insuranceCompany;
	/**
	 * Not checked by hasData, so an id alone does not count as data.
	 */
	private String	insuranceCompanyId;

	public Person(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * True when any field has been filled in
	 */
	public boolean hasData() {
		// The type and insuranceCompanyId are ignored, and an empty string counts as unfilled.
		// Example: new Person("", 1) gives false; after setEmail("a") it gives true.
		return isFilled(name) || isFilled(address) || isFilled(phoneNumber) || isFilled(email) || isFilled(regNumber) || isFilled(insuranceCompany);
	}

	/**
	 * A null value and "" are both treated as empty.
	 */
	private static boolean isFilled(String value) {
		return value != null && value.length() > 0;
	}

	/** 1 = counterparty, 2 = witness **/
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRegNumber() {
		return regNumber;
	}

	public void setRegNumber(String regNumber) {
		this.regNumber = regNumber;
	}

	public String getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public String getInsuranceCompanyId() {
		return insuranceCompanyId;
	}

	public void setInsuranceCompanyId(String insuranceCompanyId) {
		this.insuranceCompanyId = insuranceCompanyId;
	}
}
