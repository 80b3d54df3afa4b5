package com.obsavel.videoeditor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Deep copies of clips, sounds, texts and stickers (anything Serializable), so that an edit of
 * the copy never reaches the original.
 */
public class ClipListCopier {

	/**
	 * A copy made by serializing the object; null when it cannot be serialized.
	 */
	public static Object deepCopy(Object source) {
		if (source == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(source);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			Object copy = in.readObject();
			in.close();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A list of copies of the items; empty when the list is null or cannot be copied.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> copy(ArrayList<T> list) {
		Object copy = deepCopy(list);
		if (copy == null) {
			return new ArrayList<T>();
		}
		return (ArrayList<T>) copy;
	}
}
