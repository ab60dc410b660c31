package org.obrania.parser;

import java.io.File;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.aequos.gogas.api.client.DeliveryOrderDTO;

/**
 * Reads and writes the .smj files: a DeliveryOrderDTO as JSON. Unknown properties are ignored on
 * reading.
 */
public class OrderSerializer {

	/**
	 * One mapper shared by both methods. Skipping unknown fields lets files with extra properties
	 * still load.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static void serialize(DeliveryOrderDTO order, File outputFile) throws Exception {
		// Replaces any existing content of outputFile.
		objectMapper.writeValue(outputFile, order);
	}

	public static DeliveryOrderDTO deserialize(File inputFile) throws Exception {
		return objectMapper.readValue(inputFile, DeliveryOrderDTO.class);
	}
}
