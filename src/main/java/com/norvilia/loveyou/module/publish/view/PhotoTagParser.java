/*
 * Splits text holding photo tags of the form <%= photo[xxxx] %>, whose four bracketed characters
 * are digits, commas or hyphens, into an ordered list of text and photo segments, and builds or
 * strips such tags. parse always returns a list that starts and ends with a text segment and never
 * has two photo segments next to each other. It adds empty text segments where needed, so each
 * photo lies between text.
 */
package com.norvilia.loveyou.module.publish.view;

import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoTagParser {

	private static final String PHOTO_SIGN = "<%= photo\\[[0-9,\\-]{4}\\] %>";

	public static List<PhotoSegment> parse(String photoText) {
		List<PhotoSegment> result = new ArrayList<>();
		// Null or empty input gives a single empty text segment.
		if (StringUtils.isEmpty(photoText)) {
			result.add(new PhotoSegment(PhotoSegment.TYPE_TEXT, ""));
		} else {
			List<PhotoSegment> segments = new ArrayList<>();
			Pattern pattern = Pattern.compile(PHOTO_SIGN);
			Matcher matcher = pattern.matcher(photoText);
			while (matcher.find()) {
				PhotoSegment type = new PhotoSegment();
				type.start = matcher.start();
				type.end = matcher.end();
				// The index of '[' is taken from the pattern string, where a backslash precedes
				// it, so it is 10, one past the '[' at index 9 of a match; characters 10 to 13 of
				// the match are the four bracketed code characters.
				type.sign = StringUtils.substring(matcher.group(),
						findTagStart(PHOTO_SIGN), findTagContentStart(PHOTO_SIGN));
				type.type = PhotoSegment.TYPE_PHOTO;
				if (!StringUtils.isEmpty(type.sign)) {
					segments.add(type);
				}
			}
			int last = 0;
			for (int i = 0; i < segments.size(); i++) {
				// Text between the previous tag and this one becomes its own segment.
				if (segments.get(i).start > last) {
					PhotoSegment realLast = new PhotoSegment();
					realLast.start = last;
					realLast.end = segments.get(i).start;
					realLast.sign = photoText.substring(last, segments.get(i).start);
					realLast.type = PhotoSegment.TYPE_TEXT;
					result.add(realLast);
				}
				// Two tags with nothing between them get an empty text segment placed between
				// them.
				if (result.size() > 0) {
					if (result.get(result.size() - 1).type == PhotoSegment.TYPE_PHOTO) {
						result.add(new PhotoSegment(PhotoSegment.TYPE_TEXT, ""));
					}
				}
				result.add(segments.get(i));
				last = segments.get(i).end;
			}
			// Text after the last tag, or the whole input when it has no tags.
			if (last < photoText.length()) {
				PhotoSegment realLast = new PhotoSegment();
				realLast.start = last;
				realLast.end = photoText.length();
				realLast.sign = photoText.substring(last);
				realLast.type = PhotoSegment.TYPE_TEXT;
				result.add(realLast);
			}
			if (result.isEmpty()) {
				result.add(new PhotoSegment(PhotoSegment.TYPE_TEXT, ""));
			} else {
				// A leading or trailing tag gets an empty text segment on that side.
				if (result.get(0).type != PhotoSegment.TYPE_TEXT) {
					result.add(0, new PhotoSegment(PhotoSegment.TYPE_TEXT, ""));
				}
				if (result.get(result.size() - 1).type != PhotoSegment.TYPE_TEXT) {
					result.add(new PhotoSegment(PhotoSegment.TYPE_TEXT, ""));
				}
			}
		}
		return result;
	}

	public static String toDisplayText(String twText) {
		// Each tag becomes a newline and the result is trimmed, so tags at either end leave no
		// blank lines.
		return StringUtils.isEmpty(twText) ? ""
				: StringUtils.trim(Pattern.compile(PHOTO_SIGN)
				.matcher(twText).replaceAll("\n"));
	}

	public static int findTagStart(String sign) {
		return sign.indexOf('[');
	}

	public static int findTagContentStart(String sign) {
		return findTagStart(sign) + 4;
	}

	/**
	 * One piece of parsed text: for text, sign holds the text itself; for a photo, the
	 * four-character code. start and end are its character range in the parsed input.
	 */
	public static class PhotoSegment {

		public static final int TYPE_TEXT = 0;
		public static final int TYPE_PHOTO = 1;
		public static final int TYPE_POI = 2;

		public PhotoSegment() {
		}

		public PhotoSegment(int type, String sign) {
			this.type = type;
			this.sign = sign;
		}

		/**
		 * POI segments are made only through this constructor; toTag writes them out as empty
		 * text.
		 */
		public PhotoSegment(double latI, double lngI) {
			this.type = TYPE_POI;
			this.latI = latI;
			this.lngI = lngI;
		}

		public static String formatTag(String sign) {
			// Doubled percent signs print as single ones, so a code of four digits, commas or
			// hyphens gives a tag that parse matches again.
			return String.format("<%%= photo[%s] %%>", sign);
		}

		int start, end;
		public String sign;
		public int type = 0;
		public double latI, lngI;

		public String toTag() {
			String result;
			switch (type) {
				case TYPE_TEXT:
					result = sign == null ? "" : sign;
					break;
				case TYPE_PHOTO:
					result = formatTag(sign);
					break;
				case TYPE_POI:
					result = "";
					break;
				default:
					result = sign == null ? "" : sign;
			}
			return result;
		}

		public boolean hasSign() {
			return StringUtils.isNotEmpty(sign);
		}


		@Override
		public String toString() {
			return "TwType{" +
					"start=" + start +
					", end=" + end +
					", sign='" + sign + '\'' +
					", type=" + type +
					", lat=" + latI +
					", lng=" + lngI +
					'}';
		}
	}
}
