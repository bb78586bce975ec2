// Replacement for the FragNav library, which is not served here: one stack of fragments per tab
// in the given container, switched and pushed through the FragmentManager with the default
// transaction's animations.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class FragNavTransactionOptions private constructor(val animations: IntArray) {
    class Builder {
        private var animations = IntArray(4)
        fun customAnimations(enter: Int, exit: Int, popEnter: Int, popExit: Int) =
            apply { animations = intArrayOf(enter, exit, popEnter, popExit) }
        fun build() = FragNavTransactionOptions(animations)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {
    private val stacks = mutableListOf<MutableList<Fragment>>()
    private var currentTab = 0
    var defaultTransactionOptions: FragNavTransactionOptions? = null

    val isRootFragment get() = stacks[currentTab].size == 1

    fun setRootFragments(rootFragments: List<Fragment>) {
        stacks.clear()
        rootFragments.forEach { stacks.add(mutableListOf(it)) }
    }

    /**
     * savedInstanceState is ignored in this stub, so the tab stacks are not restored after the
     * activity is recreated, unlike FragNav, whose initialize restores them from that Bundle.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        currentTab = index
        transaction().add(containerId, stacks[index].last()).commitNow()
    }

    fun switchTab(index: Int) {
        if (index == currentTab) return
        val transaction = transaction().detach(stacks[currentTab].last())
        currentTab = index
        show(transaction, stacks[index].last()).commitNow()
    }

    fun pushFragment(fragment: Fragment) {
        val transaction = transaction().detach(stacks[currentTab].last())
        stacks[currentTab].add(fragment)
        transaction.add(containerId, fragment).commitNow()
    }

    fun popFragment() {
        val stack = stacks[currentTab]
        val transaction = transaction(pop = true).remove(stack.removeAt(stack.size - 1))
        show(transaction, stacks[currentTab].last()).commitNow()
    }

    private fun show(transaction: FragmentTransaction, fragment: Fragment) =
        if (fragment.isDetached) transaction.attach(fragment) else transaction.add(containerId, fragment)

    private fun transaction(pop: Boolean = false): FragmentTransaction {
        val transaction = fragmentManager.beginTransaction()
        defaultTransactionOptions?.animations?.let {
            if (pop) transaction.setCustomAnimations(it[2], it[3]) else transaction.setCustomAnimations(it[0], it[1])
        }
        return transaction
    }
}
