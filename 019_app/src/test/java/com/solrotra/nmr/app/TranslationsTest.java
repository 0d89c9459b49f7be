/*
 * Walks the source tree one level above the working directory, picks out each English
 * messages.properties and each bundle.properties kept in an OSGI-INF/l10n folder, and checks that
 * the sibling _zh_CN file defines every key the English file defines. Misses are collected instead
 * of failing at the first one, so a single run reports all of them. Keys that exist only in the
 * Chinese file are not checked.
 */
package com.solrotra.nmr.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Every English NLS file of every part has a zh_CN file with all of its keys. */
class TranslationsTest {

	@Test
	void everyEnglishKeyHasItsChineseTranslation() throws IOException {
		List<String> missing = new ArrayList<>();
		// A one-element array, because the anonymous visitor can only capture effectively final
		// locals, so the count needs a mutable cell.
		int[] files = { 0 };
		// toRealPath matters here: without it the start directory's file name is "..", which
		// starts with "." and would make preVisitDirectory skip the whole tree.
		Files.walkFileTree(Paths.get("..").toRealPath(), new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
				String name = dir.getFileName().toString();
				// Build output folders and hidden folders are left out of the walk.
				return name.equals("target") || name.startsWith(".") ? FileVisitResult.SKIP_SUBTREE
						: FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				String name = file.getFileName().toString();
				// && binds tighter than ||, so messages.properties counts anywhere, but
				// bundle.properties counts only directly under OSGI-INF/l10n.
				if (name.equals("messages.properties")
						|| name.equals("bundle.properties") && file.getParent().endsWith(Paths.get("OSGI-INF", "l10n"))) {
					files[0]++;
					// For example, messages.properties pairs with messages_zh_CN.properties in the
					// same folder.
					Path zh = file.resolveSibling(name.replace(".properties", "_zh_CN.properties"));
					Properties en = load(file);
					// A missing Chinese file is treated as empty, so every English key in that
					// file is reported.
					Properties cn = Files.exists(zh) ? load(zh) : new Properties();
					for (String key : en.stringPropertyNames()) {
						if (!cn.containsKey(key)) {
							missing.add(zh + ": " + key);
						}
					}
				}
				return FileVisitResult.CONTINUE;
			}
		});
		// Fails if the walk found no files at all, for example when run from the wrong working
		// directory.
		assertTrue(files[0] > 0);
		// The failure message shows the total count but lists at most the first 20 misses.
		assertTrue(missing.isEmpty(), missing.size() + " keys untranslated, e.g. " + missing.subList(0, Math.min(20, missing.size())));
	}

	private static Properties load(Path file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
