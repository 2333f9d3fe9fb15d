// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String mId;

	public Person(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
