/*
 * Fills a new ResultFragment with the ResultStore singleton's items, then sets its title.
 */
package android.core

class FilterPopulator() {
    public fun populateList() {
        val filter: ResultFragment = ResultFragment()
        filter.loadResults(ResultStore.getInstance()!!.getItems()!!)
        filter.title = decodeBase64("")
    }
}
