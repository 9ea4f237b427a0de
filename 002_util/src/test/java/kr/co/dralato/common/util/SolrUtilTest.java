/*
 * Checks SolrUtil against SolrJ objects built in memory, with no server. One test covers the
 * highlight parameters written onto a SolrQuery; the other covers highlight snippets from a
 * response merged back into the result documents.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.NamedList;
import org.junit.jupiter.api.Test;

class SolrUtilTest {

	@Test
	void addsHighlightParameters() {
		SolrQuery query = new SolrQuery("*:*");
		// Arguments are the field, snippet count, fragment size, alternate field and maximum
		// alternate length. Each positive or non-null value becomes a per-field f.<field>.hl.*
		// parameter.
		SolrUtil.addHighlightField(query, "body", 3, 100, "title", 200);
		assertEquals("true", query.get("hl"));
		assertEquals("3", query.get("f.body.hl.snippets"));
		assertEquals("100", query.get("f.body.hl.fragsize"));
		assertEquals("title", query.get("f.body.hl.alternateField"));
		assertEquals("200", query.get("f.body.hl.maxAlternateFieldLength"));
		// Fragment size 100 and alternate length 200 leave hl.maxAnalyzedChars unset.
		assertNull(query.get("hl.maxAnalyzedChars"));

		SolrUtil.addHighlightField(query, "text", 5, 10240, null, 0);
		assertArrayEquals(new String[] { "body", "text" }, query.getHighlightFields());
		// Fields are added in call order. Once a field asks for fragment size 10240,
		// hl.maxAnalyzedChars is set to Integer.MAX_VALUE.
		assertEquals(String.valueOf(Integer.MAX_VALUE), query.get("hl.maxAnalyzedChars"));

		SolrQuery plain = new SolrQuery("*:*");
		// Zeros and null add no per-field parameters, only hl=true.
		SolrUtil.addHighlightField(plain, "body", 0, 0, null, 0);
		assertEquals("true", plain.get("hl"));
		assertNull(plain.get("f.body.hl.snippets"));
		assertNull(plain.get("f.body.hl.fragsize"));
		assertNull(plain.get("f.body.hl.alternateField"));
		assertNull(plain.get("hl.maxAnalyzedChars"));
		// Fragment size 1024 with an alternate length of 50 * 1024 = 51200 also sets
		// hl.maxAnalyzedChars to Integer.MAX_VALUE, unlike the 100 and 200 of the first call.
		SolrUtil.addHighlightField(plain, "title", 1, 1024, "body", 50 * 1024);
		assertEquals(String.valueOf(Integer.MAX_VALUE), plain.get("hl.maxAnalyzedChars"));
	}

	private static SolrDocument doc(String id) {
		SolrDocument doc = new SolrDocument();
		doc.setField("id", id);
		doc.setField("body", "plain " + id);
		return doc;
	}

	/**
	 * A reply as solrj reads it from a server: the documents and, per id, the snippets per field.
	 */
	private static QueryResponse response(SolrDocument... docs) {
		// Builds the layout QueryResponse parses: "response" holds the documents, and
		// "highlighting" maps each id to a list of snippets per field.
		SolrDocumentList list = new SolrDocumentList();
		NamedList<Object> highlighting = new NamedList<Object>();
		for (SolrDocument doc : docs) {
			list.add(doc);
			NamedList<Object> fields = new NamedList<Object>();
			// Every document gets two body snippets, and the first one carries its id so merged
			// results can be told apart.
			fields.add("body", Arrays.asList("<em>a</em> " + doc.get("id"), "<em>b</em>"));
			highlighting.add((String) doc.get("id"), fields);
		}
		NamedList<Object> reply = new NamedList<Object>();
		reply.add("response", list);
		reply.add("highlighting", highlighting);
		return new QueryResponse(reply, null);
	}

	@Test
	void mergesHighlightIntoDocuments() {
		SolrDocument one = doc("1");
		SolrDocument two = doc("2");
		// "id" names the field that links each document to its highlighting entry. Two snippets
		// replace the stored body, joined as first + "... ..." + second.
		SolrUtil.mergeHighlightToResult(response(one, two), "id");
		assertEquals("<em>a</em> 1... ...<em>b</em>", one.get("body"));
		assertEquals("<em>a</em> 2... ...<em>b</em>", two.get("body"));

		SolrDocument single = doc("3");
		SolrUtil.mergeHighlightToResult(response(single), "id");
		// With a single document in the response, only the first snippet replaces body, even
		// though two were supplied.
		assertEquals("<em>a</em> 3", single.get("body"));
	}
}
