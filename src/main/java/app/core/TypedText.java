/*
 * Pairs a Status of Ok, Error or Warning with a text. equals holds only for another TypedText with
 * the same status and a text that compares as equal. Anything else, null included, gives false.
 */
package app.core;

public class TypedText {
	
	private Status verificationStatus;
	private String verificationText;
	
	public enum Status
	{
				Ok,
				Error,
				Warning;		
				
				
	}
	
	public TypedText(Status type,String text) {
		this.verificationStatus = type;
		this.verificationText = text;		
	}
	
	public String getText() {
		return verificationText;
	}
	
	public Status getType() {
		return verificationStatus;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof TypedText) {
			TypedText textItem = (TypedText) other;
			if (this.verificationStatus == textItem.getType() && this.verificationText.compareTo(textItem.getText()) == 0) {
				return true;
			}
		}
		return false;
	}

}
