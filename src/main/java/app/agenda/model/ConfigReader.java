/*
 * Base for models built from plist dictionaries, each holding a link to its parent model. The
 * static helpers look up a key, check the value's type and throw PlistPathException carrying the
 * container when a required key is missing or a value has the wrong type. String reads trim and
 * turn empty text into null, and list reads build child models through a factory.
 */
package app.agenda.model;

import app.plist.ContentSource;
import app.plist.PlistArray;
import app.plist.PlistValue;
import app.plist.XmlText;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class ConfigReader {

	/**
	 * Null for a model built with the no-argument constructor.
	 */
	protected ConfigReader parent;

	protected ConfigReader() {
	}

	protected ConfigReader(ConfigReader parent) {
		this.parent = parent;
	}

	protected static PlistArray getArray(ContentSource root, String entryId,
			String message, boolean optional)
			throws PlistPathException {

		return (PlistArray) getEntry(root, entryId, message,
				PlistArray.class, optional);
	}

	protected static boolean getBoolean(final ContentSource root,
			final String entryId,
			final boolean defaultValue,
			boolean optional) throws PlistPathException {

		String value = getStringValue(root, entryId, null, optional);
		if (value == null)
			return defaultValue;
		// A case-insensitive "true" or "1" gives true; any other text gives false.
		return Boolean.parseBoolean(value) || value.equals("1");
	}

	protected static Date getDate(ContentSource root, String entryId) throws PlistPathException {

		return getDateOptional(root, entryId, false);
	}

	protected static Date getDateOptional(ContentSource root,
			String entryId, boolean optional) throws PlistPathException {

		String value = getStringValue(root, entryId, null, optional);
		if (value == null)
			return null;
		return parseDate(value, root);
	}

	protected static Date parseDate(String value, Object context)
			throws PlistPathException {

		Date date = DateUtils.parse(value);
		if (date == null) {
			String msg = "date invalid: " + value;
			throw new PlistPathException(msg, context);
		}
		return date;
	}

	protected static ContentSource getDictionary(ContentSource root,
			String entryId, String message, boolean optional)
			throws PlistPathException {

		return (ContentSource) getEntry(root, entryId, message,
				ContentSource.class, optional);
	}

	/**
	 * The value's runtime class must equal clazz exactly, so an instance of a subclass is
	 * rejected; message is used only for a missing required key and may be null.
	 */
	private static Object getEntry(ContentSource parent, String entryId,
			String message, Class<?> clazz, boolean optional)
			throws PlistPathException {

		PlistValue value = parent.get(entryId);
		if (!optional && value == null)
			throw new PlistPathException(message, parent);
		if (value != null && !value.getClass().equals(clazz)) {
			String msg = "Entry for key '" + entryId
					+ "' must be of corresponding type for '"
					+ clazz.getName() + "'";
			throw new PlistPathException(msg, parent);
		}
		return value;
	}

	protected static <Model extends ConfigReader> List<Model> parseModels(
			ModelFactory<Model> factory,
			PlistArray array,
			ConfigReader parent)
			throws PlistPathException {

		List<Model> models = new ArrayList<>();
		for (PlistValue value : array.getValues()) {
			if (!(value instanceof ContentSource))
				throw new PlistPathException("Array must only contain Dictionary values.",
						array);
			Model model = factory.create((ContentSource) value, parent);
			models.add(model);
		}
		// Read-only list; models are created in array order, each linked to parent.
		return Collections.unmodifiableList(models);
	}

	protected static <Model extends ConfigReader> List<Model> getModels(
			ModelFactory<Model> factory,
			String entryId,
			ContentSource root,
			ConfigReader parent)
			throws PlistPathException {

		return getModelsOptional(factory, entryId, root, parent, false);
	}

	protected static <Model extends ConfigReader> List<Model> getModelsOptional(
			ModelFactory<Model> factory,
			String entryId,
			ContentSource root,
			ConfigReader parent, boolean optional)
			throws PlistPathException {

		PlistArray array = getArray(root, entryId, null, optional);
		// A missing optional array gives an empty list, never null.
		if (array == null)
			return Collections.emptyList();

		return parseModels(factory, array, parent);

	}

	protected static List<String> getStringList(ContentSource root,
			String entryId, String message, boolean optional)
			throws PlistPathException {

		PlistArray array = getArray(root, entryId, message, optional);
		// Unlike the model lists, a missing optional array gives null here, and the elements are
		// not trimmed by this method.
		if (array == null)
			return null;

		List<String> list = new ArrayList<>();
		for (PlistValue value : array.getValues()) {
			if (!(value instanceof XmlText)) {
				throw new PlistPathException("invalid object in string array: "
						+ value, array);
			}
			list.add(((XmlText) value).getValue());
		}

		return list;
	}

	protected static String getString(ContentSource root, String entryId)
			throws PlistPathException {

		return getStringValue(root, entryId, null, false);
	}

	/**
	 * Missing key: returns defaultValue if one is set, otherwise throws when required; a present
	 * non-string throws even when optional. Present text is trimmed, and "  " becomes null, not
	 * defaultValue.
	 */
	protected static String getStringValue(ContentSource root,
			String entryId, String defaultValue, boolean optional)
			throws PlistPathException {

		PlistValue value = root.get(entryId);
		if (value == null) {
			if (defaultValue != null)
				return defaultValue;
			if (!optional) {
				String message = "Missing required value for key '"
						+ entryId + "'.";
				throw new PlistPathException(message, root);
			}
			return defaultValue;
		}
		if (!(value instanceof XmlText)) {
			String message = "Object for key '" + entryId
					+ "' is not a string.";
			throw new PlistPathException(message, root);
		}
		String s = ((XmlText) value).getValue();
		if (s != null)
			s = s.trim();
		return (s == null || s.length() == 0) ? null : s;
	}

	public interface ModelFactory<T extends ConfigReader> {

		/**
		 * Builds one model from a dictionary entry, linked to the given parent.
		 */
		T create(ContentSource initializer, ConfigReader parent)
				throws PlistPathException;

	}

}
