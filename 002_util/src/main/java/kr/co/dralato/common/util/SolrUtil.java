package kr.co.dralato.common.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class SolrUtil {

	/**
	 * Highlight 필드명을 설정한다.
	 * 
	 * @param query
	 * @param fieldName
	 * @param snippets
	 *            0이면 설정 안함
	 * @param fragsize
	 *            0이면 설정 안함
	 * @param altField
	 *            null이면 설정안함
	 * @param maxAltFieldLen
	 *            0이면 설정 안함.
	 */
	public static void addHighlightField(SolrQuery query, String fieldName, int snippets, int fragsize, String altField,
			int maxAltFieldLen) {

		// Highlighting is only ever switched on here, never off.
		if (!query.getHighlight()) {
			query.setHighlight(true);
		}

		query.addHighlightField(fieldName);
		if (snippets > 0)
			query.setParam("f." + fieldName + "." + "hl.snippets", String.valueOf(snippets));

		if (fragsize > 0)
			query.setParam("f." + fieldName + "." + "hl.fragsize", String.valueOf(fragsize));

		if (altField != null) {
			query.setParam("f." + fieldName + "." + "hl.alternateField", altField);

			if (maxAltFieldLen > 0)
				query.setParam("f." + fieldName + "." + "hl.maxAlternateFieldLength", String.valueOf(maxAltFieldLen));

		}

		// The long cast stops snippets*fragsize from overflowing int. For example, 5 snippets ×
		// 10240 = 51200 meets the 50*1024 limit and lifts hl.maxAnalyzedChars to
		// Integer.MAX_VALUE.
		if ((((long) snippets) * fragsize) >= 50 * 1024) {
			query.setParam("hl.maxAnalyzedChars", new String[] { String.valueOf(Integer.MAX_VALUE) });
		} else if (maxAltFieldLen >= 50 * 1024) {
			query.setParam("hl.maxAnalyzedChars", new String[] { String.valueOf(Integer.MAX_VALUE) });
		}
	}


	/**
	 * SOLR 결과셋(SolrResponse객체)의 Highlight 결과를 SolrDocument의 결과에 merge한다.<br>
	 * - 쿼리 결과가 1건일때는 highlight 필드값이 "... ..."로 merge되지 않고, 첫번째 값만 그대로 설정된다.
	 * 
	 * @param rsp
	 * @param keyName
	 */
	public static void mergeHighlightToResult(QueryResponse rsp, String keyName) {

		SolrDocumentList result = rsp.getResults();
		Map<String, Map<String, List<String>>> hl = rsp.getHighlighting();

		for (SolrDocument solrDocument : result) {
			String key = (String) solrDocument.get(keyName);
			// The highlight map is keyed by the keyName field's String value, and every result is
			// expected to have an entry.
			Map<String, List<String>> docHl = hl.get(key);

			Set<String> fieldNameSet = docHl.keySet();

			for (String fieldName : fieldNameSet) {
				List<String> results = docHl.get(fieldName);

				if (results != null && results.size() > 0) {
					if (result.size() == 1){
						solrDocument.setField(fieldName, results.get(0)); // 1건일때는 첫번째 값만 그대로 설정
						continue;
					}
					
					StringBuffer buf = new StringBuffer();

					for (String str : results) {
						// The separator goes only between fragments, so ["a","b"] becomes "a...
						// ...b".
						if (buf.length() > 0)
							buf.append("... ...");

						buf.append(str);
					}
					solrDocument.setField(fieldName, buf.toString());
				}
			}
		}
	}

}
