package app.launcher.model

class StateSnapshot : Cloneable {
    public override fun clone(): Any = super.clone()
}
